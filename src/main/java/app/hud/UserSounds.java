package app.hud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_4228;

/**
 * Пользовательские звуки: кладёшь свой WAV или OGG в папку, мод подхватывает файл
 * и проигрывает его мимо звуковой системы Minecraft.
 * <p>
 * Папка: {папка игры}/BelriVik/sounds/. Папка и инструкция в ней создаются сами. Пункт появится в
 * настройке «Звук удара» модуля HitSound и в «Стиль звука» у KillSound, выбирается там
 * с префиксом «Свой: ». Проигрывание идёт отдельной линией JavaSound. Громкость берёт из настройки
 * модуля и умножает на общую громкость игры.
 */
public final class UserSounds {
    /**
     * Only this exact name is checked; an existing file with this name is never overwritten.
     */
    private static final String helpFileName = "КАК-ДОБАВИТЬ.txt";

    /**
     * Папка с файлами пользователя: {папка игры}/BelriVik/sounds
     */
    public static Path getSoundsDir() {
        return class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("sounds");
    }

    /**
     * Все загруженные звуки, готовые к проигрыванию, имя файла -> сэмпл.
     */
    private static final Map<String, Sample> samples = new ConcurrentHashMap<>();
    /**
     * Keeps the sorted scan order for the lists, which the map does not.
     */
    private static final List<String> loadedNames = new CopyOnWriteArrayList<>();
    private static final List<String> loadErrors = new CopyOnWriteArrayList<>();
    /**
     * Сколько звуков одновременно.
     */
    private static final int maxVoices = 4;
    /**
     * Opened lines are kept and reused; at most maxVoices of them exist at once. When the list is
     * full, a free line is closed to make room for a line of another format.
     */
    private static final List<Voice> voices = new CopyOnWriteArrayList<>();
    /**
     * Пул потоков-демонов, на котором проигрываются звуки, не больше 4.
     */
    private static final class Playback {
        /**
         * As a nested holder, the pool is created on the first play, not when UserSounds loads.
         * Daemon threads do not keep the JVM alive on exit.
         */
        public static final ExecutorService executor =
                Executors.newFixedThreadPool(maxVoices, task -> {
                    Thread thread = new Thread(task, "BelriVik user sound");
                    thread.setDaemon(true);
                    return thread;
                });
    }
    /**
     * Максимальная длительность файла в секундах. Более длинные файлы отклоняются,
     * не дочитываясь до конца.
     */
    private static final float maxSeconds = 3.0F;
    /**
     * Потолок частоты, включительно. 48000 не отметается, только больше.
     */
    private static final float maxSampleRate = 48_000.0F;
    /**
     * Моно либо стерео.
     */
    private static final int maxChannels = 2;
    /**
     * Потолок размера файла, 1 МБ.
     */
    private static final long maxFileBytes = 1L << 20;
    /**
     * Set before the scan is queued, not when it finishes, so a second ensureScanned call does not
     * queue another scan.
     */
    private static volatile boolean scanned;

    /**
     * Префикс пунктов пользователя в списках звуков.
     */
    public static final String userPrefix = "Свой: ";

    private UserSounds() {
    }

    /**
     * Запускает сканирование папки в фоне; каждый вызов пересканирует её заново.
     */
    public static void scheduleScan() {
        // Marking it scanned first stops ensureScanned from queueing a second scan alongside this
        // one.
        scanned = true;
        class_156.method_27958().execute(UserSounds::scanSounds);
    }


    /**
     * Декодирует OGG в 16-битный PCM. Сэмплы пишутся по одному, поэтому буфер растёт по мере
     * чтения. Файл длиннее 3 секунд отклоняется.
     */
    private static Sample readOgg(Path path) throws IOException {
        try (InputStream input = Files.newInputStream(path);
             class_4228 decoder = new class_4228(input)) {
            AudioFormat format = decoder.method_19719();
            int channels = format.getChannels();
            float sampleRate = format.getSampleRate();
            checkFormat(sampleRate, channels);
            // Counts single sample values across all channels: 44100 Hz stereo gives 132300 * 2 =
            // 264600.
            int limit = (int) (sampleRate * maxSeconds) * channels;
            // Two bytes per value, capped at 512 KiB: 264600 * 2 = 529200 is capped to 524288. The
            // stream grows past that if needed.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(limit * 2, 512 * 1024));
            int[] count = new int[1];
            // Runs until one value past the limit has been seen, so an over-long file is detected
            // instead of silently cut.
            while (count[0] <= limit) {
                if (!decoder.method_59758(sample -> {
                    count[0]++;
                    // Values past the limit are counted but not written.
                    if (count[0] > limit)
                        return;
                    // Scales and clamps to the 16-bit range: 1.0 gives 32767, 0.5 gives 16384.
                    short value = (short) Math.max(-32768, Math.min(32767, Math.round(sample * 32767F)));
                    // Low byte first, matching the little-endian format built below.
                    out.write(value & 0xFF);
                    out.write(value >> 8 & 0xFF);
                }))
                    break;
            }
            if (count[0] > limit)
                throw new IOException("длиннее 3 секунд");
            if (out.size() == 0)
                throw new IOException("пустой или не читается как OGG");
            return new Sample(out.toByteArray(), new AudioFormat(sampleRate, 16, channels, true, false));
        }
    }

    /**
     * Пробегает по папке и пытается загрузить каждый .wav и .ogg. Ошибка одного файла попадает
     * в список ошибок, остальные всё равно загружаются.
     */
    private static void scanSounds() {
        Path dir = getSoundsDir();
        List<String> names = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        Map<String, Sample> loaded = new ConcurrentHashMap<>();
        try {
            Files.createDirectories(dir);
            writeHelpFile(dir);
            try (Stream<Path> files = Files.list(dir)) {
                // Sorted, so list order does not depend on the order the filesystem returns files
                // in.
                for (Path file : files.filter(p -> Files.isRegularFile(p)).sorted().toList()) {
                    String fileName = file.getFileName().toString();
                    String lower = fileName.toLowerCase(Locale.ROOT);
                    if (!lower.endsWith(".wav") && !lower.endsWith(".ogg"))
                        continue;
                    // Both accepted extensions are four characters, so this removes ".wav" or
                    // ".ogg". For a.ogg and a.wav, the WAV sorts later and replaces the OGG under
                    // key "a".
                    String base = fileName.substring(0, fileName.length() - 4);
                    try {
                        loaded.put(base, loadSample(file, lower.endsWith(".ogg")));
                        if (!names.contains(base))
                            names.add(base);
                    } catch (Exception e) {
                        errors.add(fileName + " — " + e.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            errors.add("папка не прочиталась: " + e.getMessage());
        }
        // Results are built in local collections first. The previous scan is always replaced, even
        // when the folder could not be read.
        samples.clear();
        samples.putAll(loaded);
        loadedNames.clear();
        loadedNames.addAll(names);
        loadErrors.clear();
        loadErrors.addAll(errors);
        refreshModules();
    }

    /**
     * То же самое для WAV: приводит звук к 16-битному PCM и читает на кадр больше лимита,
     * чтобы узнать, что файл длиннее 3 секунд.
     */
    private static Sample readWav(Path path) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(path.toFile())) {
            AudioFormat format = in.getFormat();
            int channels = format.getChannels();
            float sampleRate = format.getSampleRate();
            checkFormat(sampleRate, channels);
            // Only encoding and bit depth change: frame size is channels * 2 bytes, and frame rate
            // equals sample rate.
            AudioFormat target = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED, sampleRate, 16, channels, channels * 2, sampleRate, false);
            if (!AudioSystem.isConversionSupported(target, format))
                throw new IOException("такой WAV игра не читает: нужен 8 или 16 бит, PCM");
            try (AudioInputStream converted = AudioSystem.getAudioInputStream(target, in)) {
                // In bytes: 44100 Hz stereo gives 132300 * 2 * 2 = 529200.
                int limit = (int) (sampleRate * maxSeconds) * channels * 2;
                // One frame past the limit: the stream reads whole frames only.
                byte[] bytes = converted.readNBytes(limit + channels * 2);
                if (bytes.length > limit)
                    throw new IOException("длиннее 3 секунд");
                if (bytes.length == 0)
                    throw new IOException("пустой файл");
                return new Sample(bytes, target);
            }
        }
    }

    public static boolean isLoaded(String name) {
        return name != null && samples.containsKey(name);
    }

    public static List<String> getLoadedNames() {
        // Until the first scan finishes, this returns an empty list.
        ensureScanned();
        return List.copyOf(loadedNames);
    }

    public static List<String> getLoadErrors() {
        ensureScanned();
        return List.copyOf(loadErrors);
    }

    /**
     * Проверяет частоту и число каналов до того, как декодировать хоть байт.
     */
    private static void checkFormat(float rate, int channels) throws IOException {
        // Rate is checked before channels, so a file failing both reports the rate.
        if (rate > maxSampleRate) {
            throw new IOException("частота " + (int) rate + " Гц, а нужно не больше "
                    + (int) maxSampleRate);
        }
        if (channels > maxChannels) {
            throw new IOException(channels + " каналов, а нужно моно или стерео");
        }
        // Also catches AudioSystem.NOT_SPECIFIED (-1).
        if (channels <= 0) {
            throw new IOException("не удалось определить каналы");
        }
    }

    /**
     * Кладёт в папку инструкцию, если её там ещё нет.
     */
    private static void writeHelpFile(Path dir) throws IOException {
        Path help = dir.resolve(helpFileName);
        if (Files.exists(help))
            return;
        // The leading BOM marks the file as UTF-8 so editors show the Cyrillic text correctly.
        Files.writeString(help, "\ufeff"
                + "Свои звуки BelriVik\n"
                + "=======================\n\n"
                + "Положите файлы в эту папку — они появятся в списке «Звук удара» у модуля\n"
                + "HitSound и в «Стиль звука» у KillSound строкой «Свой: имя-файла».\n\n"
                + "Что подходит\n"
                + "  формат        WAV или OGG (MP3 не читается — в игре нет его декодера)\n"
                + "  длительность  не больше 3 секунд\n"
                + "  размер файла  не больше 1 МБ\n"
                + "  частота       не больше 48000 Гц, обычно 44100\n"
                + "  разрядность   8 или 16 бит\n"
                + "  каналы        моно или стерео\n\n"
                + "Имя файла становится названием в списке: hit-bell.wav даёт «Свой: hit-bell».\n"
                + "Русские буквы и пробелы в имени можно.\n\n"
                + "После того как добавили или убрали файлы — команда .sounds reload,\n"
                + "перезапуск игры для этого не нужен. Команда .sounds покажет, что\n"
                + "прочиталось, а что отклонено и по какой причине.\n\n"
                + "Громкость своего звука считает сам мод: ползунок модуля умножается на\n"
                + "общую громкость игры, поэтому приглушённая игра приглушит и его.\n",
                StandardCharsets.UTF_8);
    }

    /**
     * Имена для списков: имя файла с префиксом «Свой: ».
     */
    public static List<String> getDisplayNames() {
        ensureScanned();
        List<String> out = new ArrayList<>();
        for (String name : List.copyOf(loadedNames))
            out.add(userPrefix + name);
        return out;
    }

    /**
     * Режет префикс, оставляя чистое имя файла. null, если имя и так не пользовательское.
     */
    public static String stripUserPrefix(String displayName) {
        // Also returns null for null input. isLoaded accepts null, so the result can be passed
        // straight on.
        if (displayName != null && displayName.startsWith(userPrefix))
            return displayName.substring(userPrefix.length());
        return null;
    }

    /**
     * Проигрывает звук на своей линии, не трогая настройки звука игры. Никаких ошибок
     * наружу: игра не должна падать из-за повреждённого файла пользователя.
     *
     * @param volumePercent громкость 0..100, как у ползунков модуля.
     */
    public static void play(String name, float volumePercent) {
        Sample sample = samples.get(name);
        if (sample == null) {
            return;
        }

        // Example: slider 50 and game volume 0.8 give 0.5 * 0.8 = 0.4. Values outside 0..100 are
        // clamped first.
        float gain = Math.max(0.0F, Math.min(1.0F, volumePercent / 100.0F)) * getMasterVolume();
        // At zero volume no task is submitted and no line is taken.
        if (gain <= 0.0F) {
            return;
        }

        try {
            // The pool size matches maxVoices, so no more than four sounds wait on lines at once.
            Playback.executor.execute(() -> playVoice(sample, gain));
        } catch (Exception ignored) {
            // Пул не принял задачу — звук просто не играет.
        }
    }

    private static float getMasterVolume() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1690 != null) {
            return client.field_1690.method_71978(class_3419.field_15250);
        }
        return 1.0F;
    }

    private static void playVoice(Sample sample, float gain) {
        // Null means four lines already exist and all of them are busy; the sound is
        // dropped.
        Voice voice = acquireVoice(sample.format());
        if (voice == null) {
            return;
        }

        try {
            byte[] audio = applyVolume(voice.line, sample.pcm(), gain);
            voice.line.start();
            voice.line.write(audio, 0, audio.length);
            // Blocks until playback ends, holding this pool thread for up to 3 seconds.
            voice.line.drain();
            voice.line.stop();
        } catch (Exception ignored) {
            // Файл пользователя не должен ронять игру.
        } finally {
            // Releases the line whether or not playback threw.
            voice.busy.set(false);
        }
    }


    private static byte[] applyVolume(SourceDataLine line, byte[] pcm, float gain) {
        if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
            // Amplitude to decibels: 0.5 gives about -6.02 dB. Near-zero gain maps to the minimum,
            // because log10(0) is negative infinity.
            float db = gain <= 0.0001F ? control.getMinimum() : (float) (20.0D * Math.log10(gain));
            // Clamped because setValue rejects values outside the control's range.
            db = Math.max(control.getMinimum(), Math.min(control.getMaximum(), db));
            control.setValue(db);
            // The gain is set on the line itself, so the samples are returned without copying.
            return pcm;
        }

        // Линия без регулятора громкости: масштабируем 16-битные сэмплы вручную.
        byte[] out = new byte[pcm.length];
        // Samples are 16-bit little-endian. With an odd length, the last output byte stays 0.
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The short cast restores the sign after the shift of the sign-extended high byte.
            int sample = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sample = Math.round(sample * gain);
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            out[i] = (byte) (sample & 0xFF);
            out[i + 1] = (byte) ((sample >> 8) & 0xFF);
        }
        return out;
    }

    private static Voice acquireVoice(AudioFormat format) {
        for (Voice voice : voices) {
            // compareAndSet makes sure only one thread claims a free line. A line is reused only
            // when its format matches.
            if (voice.format.matches(format) && voice.busy.compareAndSet(false, true)) {
                // Drops any leftover data from the previous use.
                voice.line.flush();
                return voice;
            }
        }

        synchronized (voices) {
            if (voices.size() >= maxVoices) {
                Voice spare = null;
                for (Voice voice : voices) {
                    if (voice.busy.compareAndSet(false, true)) {
                        spare = voice;
                        break;
                    }
                }
                if (spare == null) {
                    return null;
                }
                if (spare.format.matches(format)) {
                    spare.line.flush();
                    return spare;
                }
                voices.remove(spare);
                spare.line.close();
            }

            try {
                SourceDataLine line = AudioSystem.getSourceDataLine(format);
                line.open(format);
                Voice voice = new Voice(line, format);
                voices.add(voice);
                return voice;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    private static void ensureScanned() {
        if (scanned) {
            return;
        }

        scanned = true;
        class_156.method_27958().execute(UserSounds::scanSounds);
    }

    private static void refreshModules() {
        class_310 client = class_310.method_1551();
        // Does nothing until the client and module manager exist.
        if (client == null || Client.instance == null || Client.instance.getModuleManager() == null) {
            return;
        }

        // The module refreshes are deferred through client.execute rather than run on the scanning
        // thread.
        client.execute(() -> {
            HitSoundModule hitSound = Client.instance.getModuleManager().getModule(HitSoundModule.class);
            if (hitSound != null) {
                hitSound.refreshSoundOptions();
            }

            KillSound killSound = Client.instance.getModuleManager().getModule(KillSound.class);
            if (killSound != null) {
                killSound.refreshSoundList();
            }
        });
    }

    /**
     * Проверяет размер файла и читает его как OGG или WAV.
     */
    private static Sample loadSample(Path path, boolean ogg) throws Exception {
        long size = Files.size(path);
        // Checked before decoding, so large files are never opened. Example: a 2097152-byte file
        // is reported as 2048 КБ.
        if (size > maxFileBytes)
            throw new IOException("больше 1 МБ (" + size / 1024 + " КБ), нужен файл покороче");
        return ogg ? readOgg(path) : readWav(path);
    }

    /**
     * Сэмпл, декодированный в 16 бит. Формат хранится рядом, чтобы по нему искать
     * совпадающую линию.
     */
    private record Sample(byte[] pcm, AudioFormat format) {
    }

    private static final class Voice {
        public final SourceDataLine line;
        public final AudioFormat format;
        /**
         * Starts busy, so a newly created line belongs to its creator until playVoice releases it.
         */
        public final AtomicBoolean busy = new AtomicBoolean(true);

        public Voice(SourceDataLine line, AudioFormat format) {
            this.line = line;
            this.format = format;
        }
    }
}
