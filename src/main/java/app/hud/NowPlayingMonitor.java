/*
 * Shows what the Windows media session is playing and sends it a play/pause toggle, by driving a
 * long-lived PowerShell helper that answers each command line with one reply line. getState polls
 * at most every 300 ms by queueing a "state" request on one background executor. A reader thread
 * turns each "MV2|" reply into an immutable State and publishes it through the volatile state
 * field. dispatchAction flips the shown playing flag at once and sends the toggle;
 * applyPressOverride keeps that flip until the helper agrees or 1.5 s pass. Process launches and
 * command writes run on the executor thread, while the reader thread only parses and publishes.
 */
package app.hud;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds only static state and methods, so callers share one helper process for the whole JVM.
 */
public final class NowPlayingMonitor {
    /**
     * Each constant carries the literal word written to the helper's stdin, which the script's
     * command switch matches.
     */
    public enum Action {
        PLAY_PAUSE("toggle");

        private final String command;

        Action(String command) {
            this.command = command;
        }
    }

    /**
     * Immutable snapshot of one reply; positionMs and durationMs of -1 mean no timeline, and
     * sampledAtNanos is the System.nanoTime stamp taken at parse time, from which the live
     * position is extrapolated.
     */
    public record State(String title, String artist, boolean playing, boolean available, String artwork,
                        long positionMs, long durationMs, double playbackRate, long sampledAtNanos) {
        /**
         * Shown when nothing is found: available is false and there is no artwork, and the short
         * constructor leaves the timeline at -1.
         */
        public static final State EMPTY =
                new State("Музыка не найдена", "Откройте любой медиаплеер", false, false, "");

        /**
         * Builds a snapshot without a timeline: position and duration -1, rate 1.0, stamped with
         * the current nanoTime.
         */
        public State(String title, String artist, boolean playing, boolean available, String artwork) {
            this(title, artist, playing, available, artwork, -1L, -1L, 1.0, System.nanoTime());
        }

        /**
         * Extrapolates the sampled position while playing: with positionMs 10000, durationMs
         * 180000 and rate 1.0, 500 ms after the sample this returns 10500. When paused, the
         * sampled position is returned unchanged, and -1 means there is no usable timeline.
         */
        public long getCurrentPositionMs() {
            if (positionMs < 0 || durationMs <= 0) {
                return -1L;
            }
            // A negative nanoTime difference is clamped to zero before converting to milliseconds.
            long elapsedMs = playing ? Math.max(0L, System.nanoTime() - sampledAtNanos) / 1_000_000L : 0L;
            // Elapsed time is capped at 2 s so a sample that stopped being refreshed cannot run
            // ahead indefinitely: 5 s after a sample at rate 1.5 the gain is 2000 * 1.5 = 3000 ms,
            // not 7500. The cast truncates the product.
            long advanced = positionMs + (long)(Math.min(2_000L, elapsedMs) * playbackRate);
            return Math.min(durationMs, advanced);
        }

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }

        public boolean isPlaying() {
            return playing;
        }

        public boolean isAvailable() {
            return available;
        }

        public String getArtwork() {
            return artwork;
        }

        public long getPositionMs() {
            return positionMs;
        }

        public long getDurationMs() {
            return durationMs;
        }

        public double getPlaybackRate() {
            return playbackRate;
        }

        public long getSampledAtNanos() {
            return sampledAtNanos;
        }
    }

    /**
     * Matches any os.name containing "win"; on other systems the public methods return at once and
     * getState keeps returning EMPTY.
     */
    private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    private static final long POLL_INTERVAL_MS = 300L;
    private static final long RESPONSE_TIMEOUT_MS = 12_000L;
    private static final long RESTART_COOLDOWN_MS = 15_000L;
    /**
     * One worker thread serializes every launch, stop and write, so process, commands and the
     * restart counters need no locking; it is a daemon, so it does not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "BelriVik-Media");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Set when a "state" request is queued and cleared when a reply is parsed, the helper is
     * stopped or a launch fails; getState uses it to spot a helper that stopped answering.
     */
    private static final AtomicBoolean pollPending = new AtomicBoolean();
    private static volatile State state = State.EMPTY;
    /**
     * PowerShell helper that loops reading stdin lines until end of input. A "toggle" line first
     * tries the chosen session's toggle, then pause or play, then a synthesized media key; each
     * iteration then replies MV2|title|artist|status|artwork|position|duration|rate, with title
     * and artist as Base64 UTF-8 so a "|" or line break in them cannot break parseLine's split.
     * The session is the highest-ranked one from the system media session manager; without one, a
     * matching process window title is split on " - " into artist and title.
     */
    private static final String SCRIPT_TEXT = """
            $ErrorActionPreference = 'Stop'
            # Полоса прогресса уходит в stderr отдельным потоком объектов; выключаем, чтобы вывод хелпера
            # состоял из одних ответов.
            $ProgressPreference = 'SilentlyContinue'
            try { [Console]::OutputEncoding = [System.Text.Encoding]::UTF8 } catch { }
            Add-Type -AssemblyName System.Runtime.WindowsRuntime
            $null = [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager,Windows.Media.Control,ContentType=WindowsRuntime]
            $null = [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties,Windows.Media.Control,ContentType=WindowsRuntime]
            $null = [Windows.Storage.Streams.IRandomAccessStreamWithContentType,Windows.Storage.Streams,ContentType=WindowsRuntime]
            $asTask = ([System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object {
              $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'
            })[0]
            function Await($operation, $type) {
              if ($null -eq $operation) { return $null }
              $task = $asTask.MakeGenericMethod($type).Invoke($null, @($operation))
              if (-not $task.Wait(4000)) { return $null }
              $task.Result
            }
            $managerType = [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]
            $propertiesType = [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties]
            $streamType = [Windows.Storage.Streams.IRandomAccessStreamWithContentType]
            $manager = $null
            $lastManagerAttempt = [datetime]::MinValue
            function ConnectManager {
              if (([datetime]::UtcNow - $script:lastManagerAttempt).TotalSeconds -lt 5) { return }
              $script:lastManagerAttempt = [datetime]::UtcNow
              try { $script:manager = Await ($managerType::RequestAsync()) ($managerType) } catch { $script:manager = $null }
            }
            ConnectManager
            # Куски имён настоящих музыкальных плееров, в нижнем регистре: сравнение идёт по вхождению и
            # по имени процесса, и по SourceAppUserModelId. Точное сравнение не сводило ни то, ни другое -
            # процесс Яндекс Музыки называется "Яндекс Музыка", а её идентификатор - "ru.yandex.desktop.music".
            $players = 'music','музык','yandex','яндекс','spotify','aimp','winamp','foobar','musicbee','vlc','zvuk','deezer','itunes'
            function IsPlayerName($name) {
              $lower = ([string]$name).ToLower()
              if ($lower.Length -eq 0) { return $false }
              foreach ($player in $players) { if ($lower.Contains($player)) { return $true } }
              return $false
            }
            function Hint($session) {
              if ($null -eq $session) { return '' }
              try { return [string]$session.SourceAppUserModelId } catch { return '' }
            }
            $lastArtworkKey = ''
            $lastArtwork = ''
            $lastArtworkAttempt = [datetime]::MinValue
            $lastSession = $null
            function Artwork($properties, $session) {
              $key = (Hint $session) + [char]0 + ([string]$properties.Title) + [char]0 + ([string]$properties.Artist)
              if ($key -ne $script:lastArtworkKey) {
                $script:lastArtworkKey = $key
                $script:lastArtwork = ''
                $script:lastArtworkAttempt = [datetime]::MinValue
              }
              # Every snapshot carries the cached image. A transient empty state must not lose it forever.
              $interval = if ($script:lastArtwork.Length -gt 0) { 5 } else { 1 }
              if (([datetime]::UtcNow - $script:lastArtworkAttempt).TotalSeconds -lt $interval) { return $script:lastArtwork }
              $script:lastArtworkAttempt = [datetime]::UtcNow
              if ($null -eq $properties.Thumbnail) { return $script:lastArtwork }
              $stream = $null; $net = $null; $memory = $null
              try {
                $stream = Await ($properties.Thumbnail.OpenReadAsync()) ($streamType)
                if ($null -eq $stream) { return $script:lastArtwork }
                # PowerShell проецирует WinRT-поток как __ComObject и не может выбрать overload напрямую.
                $adapter = ([System.IO.WindowsRuntimeStreamExtensions].GetMethods() | Where-Object {
                  $_.Name -eq 'AsStreamForRead' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IInputStream'
                })[0]
                $net = $adapter.Invoke($null, @($stream))
                $memory = New-Object System.IO.MemoryStream
                $buffer = New-Object byte[] 8192
                while (($read = $net.Read($buffer, 0, $buffer.Length)) -gt 0) {
                  if ($memory.Length + $read -gt 1048576) { return $script:lastArtwork }
                  $memory.Write($buffer, 0, $read)
                }
                $bytes = $memory.ToArray()
                if ($bytes.Length -gt 0) { $script:lastArtwork = [Convert]::ToBase64String($bytes) }
                return $script:lastArtwork
              } catch { return $script:lastArtwork }
              finally {
                if ($null -ne $memory) { $memory.Dispose() }
                if ($null -ne $net) { try { $net.Dispose() } catch { } }
                if ($null -ne $stream) { try { $stream.Dispose() } catch { } }
              }
            }
            function Timeline($session) {
              try {
                $timeline = $session.GetTimelineProperties()
                $info = $session.GetPlaybackInfo()
                $duration = [long]($timeline.EndTime - $timeline.StartTime).TotalMilliseconds
                if ($duration -le 0) { return '-1|-1|1' }
                $position = ($timeline.Position - $timeline.StartTime).TotalMilliseconds
                $rate = 1.0
                if ($null -ne $info.PlaybackRate) { $rate = [double]$info.PlaybackRate }
                if ($info.PlaybackStatus -eq 'Playing') {
                  $elapsed = ([DateTimeOffset]::UtcNow - [DateTimeOffset]$timeline.LastUpdatedTime).TotalMilliseconds
                  $position += [Math]::Max(0, $elapsed) * $rate
                }
                $position = [long][Math]::Max(0, [Math]::Min($duration, $position))
                return ([string]$position) + '|' + ([string]$duration) + '|' + $rate.ToString([Globalization.CultureInfo]::InvariantCulture)
              } catch { return '-1|-1|1' }
            }
            function Emit($title, $artist, $status, $artwork = '', $timeline = '-1|-1|1') {
              $title64 = [Convert]::ToBase64String([Text.Encoding]::UTF8.GetBytes([string]$title))
              $artist64 = [Convert]::ToBase64String([Text.Encoding]::UTF8.GetBytes([string]$artist))
              [Console]::Out.WriteLine('MV2|' + $title64 + '|' + $artist64 + '|' + $status + '|' + $artwork + '|' + $timeline)
              [Console]::Out.Flush()
            }
            function Fallback {
              $window = Get-Process | Where-Object { $_.MainWindowTitle -and (IsPlayerName $_.ProcessName) } | Select-Object -First 1
              if ($null -eq $window) { Emit '' '' 'Stopped'; return }
              $text = $window.MainWindowTitle
              $split = $text -split ' - ', 2
              if ($split.Count -eq 2) { Emit $split[1] $split[0] 'Playing' } else { Emit $text $window.ProcessName 'Playing' }
            }
            function Rank($session, $currentId) {
              $info = $session.GetPlaybackInfo()
              $id = ([string]$session.SourceAppUserModelId).ToLower()
              $rank = 0
              # Что звучит сейчас - важнее всего: поставленная на паузу Яндекс Музыка не должна перебивать
              # играющую вкладку браузера.
              if ($info.PlaybackStatus -eq 'Playing') { $rank += 20 }
              # Зато среди играющих настоящий плеер идёт впереди браузера. Edge держит медиасессию на
              # каждой вкладке со звуком, а список сессий отдаёт их раньше плеера, и прежний выбор
              # "первая играющая" отдавал ему и подпись, и кнопки; переключать треки он при этом не умеет.
              if (IsPlayerName $id) { $rank += 6 }
              $controls = $info.Controls
              if ($null -ne $controls -and ($controls.IsNextEnabled -or $controls.IsPreviousEnabled)) { $rank += 3 }
              if ($id -eq $currentId) { $rank += 2 }
              $rank
            }
            function Current {
              if ($null -eq $manager) { ConnectManager }
              if ($null -eq $manager) { return $null }
              $sessions = @($manager.GetSessions())
              if ($sessions.Count -eq 0) {
                ConnectManager
                if ($null -eq $manager) { return $null }
                $sessions = @($manager.GetSessions())
              }
              $currentId = ''
              try { $currentId = ([string]$manager.GetCurrentSession().SourceAppUserModelId).ToLower() } catch { }
              $best = $null
              $bestRank = -1
              foreach ($session in $sessions) {
                # A stale session from another tab must not prevent reading the working browser.
                try { $rank = Rank $session $currentId } catch { continue }
                if ($rank -le $bestRank) { continue }
                $bestRank = $rank
                $best = $session
              }
              if ($null -eq $best) { ConnectManager }
              $best
            }
            Add-Type -Namespace Mv -Name Keys -MemberDefinition '[DllImport("user32.dll")] public static extern void keybd_event(byte bVk, byte bScan, uint dwFlags, System.UIntPtr dwExtraInfo);'
            function MediaKey($code) {
              [Mv.Keys]::keybd_event($code, 0, 0, [UIntPtr]::Zero)
              [Mv.Keys]::keybd_event($code, 0, 2, [UIntPtr]::Zero)
            }
            function ControlSession($session, $command) {
              if ($null -eq $session) { return $false }
              $controls = $session.GetPlaybackInfo().Controls
              if ($null -eq $controls) { return $false }
              switch ($command) {
                'toggle' {
                  # Свойство называется IsPlayPauseToggleEnabled. Обращение к несуществующему
                  # IsPlayPauseEnabled давало $null, "-not $null" было истиной, и ветка всегда возвращала
                  # $false: пауза никогда не доходила до плеера, вместо неё уходила мультимедийная
                  # клавиша - мимо выбранной сессии, в то, что Windows считает текущим.
                  $playing = $session.GetPlaybackInfo().PlaybackStatus -eq 'Playing'
                  # Браузеры (в том числе SoundCloud) после паузы иногда сбрасывают IsPlayEnabled,
                  # хотя toggle у той же сессии продолжает работать. Сначала пробуем его напрямую.
                  try { if ([bool](Await ($session.TryTogglePlayPauseAsync()) ([bool]))) { return $true } } catch { }
                  try {
                    if ($playing -and $controls.IsPauseEnabled) { return [bool](Await ($session.TryPauseAsync()) ([bool])) }
                    if (-not $playing) { return [bool](Await ($session.TryPlayAsync()) ([bool])) }
                  } catch { }
                  return $false
                }
              }
              return $false
            }
            while ($true) {
              $line = [Console]::In.ReadLine()
              if ($null -eq $line) { break }
              $command = $line.Trim()
              try {
                # Управление адресуется той же сессии, данные которой сейчас показаны. После паузы
                # браузер перестаёт быть «играющим», и повторный Current мог выбрать чужую вкладку.
                $session = if ($null -ne $script:lastSession -and $command -eq 'toggle') { $script:lastSession } else { Current }
                # Сначала через саму сессию, а если источник команду не поддерживает - системной
                # мультимедийной клавишей: вкладки браузера часто объявляют управление выключенным и
                # молча возвращают false, а клавишу обрабатывают наравне с обычными плеерами. Порядок
                # именно такой: у настоящего плеера прямой вызов адресован ему, а клавиша ушла бы
                # активному окну. Переключения треков в мосте нет: кнопки для него на экране нет.
                switch ($command) {
                  'toggle' { if (-not (ControlSession $session 'toggle')) { MediaKey 0xB3 } }
                }
                if ($null -eq $session) { Fallback; continue }
                $properties = Await ($session.TryGetMediaPropertiesAsync()) ($propertiesType)
                if ($null -eq $properties -or [string]::IsNullOrWhiteSpace($properties.Title)) { ConnectManager; Fallback; continue }
                $script:lastSession = $session
                Emit $properties.Title $properties.Artist $session.GetPlaybackInfo().PlaybackStatus.ToString() (Artwork $properties $session) (Timeline $session)
              } catch {
                $script:manager = $null
                $script:lastSession = $null
                try { Fallback } catch { Emit '' '' 'Stopped' }
              }
            }
            """;

    /**
     * How long an optimistic play/pause flip survives contradicting replies for the same track.
     */
    private static final long PRESS_HOLD_MS = 1_500L;

    /**
     * The current helper; reader threads compare their own process against this reference to tell
     * whether they have been replaced.
     */
    private static volatile Process process;

    /**
     * Writer on the helper's stdin; null means the next send must relaunch.
     */
    private static volatile BufferedWriter commands;

    /**
     * Wall-clock time of the last poll attempt; dispatchAction sets it to 0 so the next getState
     * polls immediately.
     */
    private static volatile long lastPoll;

    /**
     * Time of the last parsed reply, also set at launch so the response timeout counts from
     * process start.
     */
    private static volatile long lastResponse;

    /**
     * Time the last "state" request was queued; together with lastResponse it anchors the 12 s
     * response timeout.
     */
    private static volatile long lastRequest;

    /**
     * Set by shutdown; afterwards getState only returns the cached state and dispatchAction does
     * nothing.
     */
    private static volatile boolean disabled;

    /**
     * Touched only on the executor thread, so it is not volatile; while it is 0 the restart
     * cooldown does not apply.
     */
    private static int restartCount;

    private static long lastRestartAttemptMs;

    /**
     * Expected playing flag after a press: -1 for none, 0 for paused, 1 for playing.
     */
    private static volatile int pressedPlaying = -1;

    private static volatile long pressedUntil;

    /**
     * Never blocks; it returns the cached state and at most queues work. After a request at t=0
     * with no reply, calls up to t=11999 return early; from t=12000 the pending flag is still set,
     * so the helper is stopped and relaunched before the request is resent.
     */
    public static State getState() {
        if (!WINDOWS || disabled) {
            return state;
        }
        long now = System.currentTimeMillis();
        if (now - lastPoll < POLL_INTERVAL_MS) {
            return state;
        }
        lastPoll = now;
        // A request still pending within the timeout is left alone rather than stacked behind
        // another on the helper's stdin.
        if (pollPending.get() && now - Math.max(lastRequest, lastResponse) < RESPONSE_TIMEOUT_MS) {
            return state;
        }
        lastRequest = now;
        // getAndSet returning true means the previous request timed out unanswered, so the helper
        // is treated as hung.
        if (pollPending.getAndSet(true)) {
            runAsync(() -> {
                stopProcess();
                sendCommand("state");
            });
        } else {
            runAsync(() -> sendCommand("state"));
        }
        return state;
    }

    /**
     * Stops the helper and clears the restart throttle on the executor, so it cannot race an
     * in-flight send, and the next poll relaunches without waiting for the cooldown.
     */
    public static void reset() {
        if (!WINDOWS) {
            return;
        }
        runAsync(() -> {
            stopProcess();
            restartCount = 0;
            lastRestartAttemptMs = 0L;
        });
    }

    // Writes the helper script to a temporary file, prefixed with a UTF-8 byte order mark.
    private static Path writeScriptFile() throws Exception {
        // A new temporary file is created on each launch and removed only when the JVM exits.
        Path path = Files.createTempFile("belrivik-media-", ".ps1");
        byte[] scriptBytes = SCRIPT_TEXT.getBytes(StandardCharsets.UTF_8);
        byte[] withBom = new byte[scriptBytes.length + 3];
        // The UTF-8 byte order mark makes Windows PowerShell read the script as UTF-8 instead of
        // the ANSI code page, which the non-ASCII text inside it needs.
        withBom[0] = (byte) 0xEF;
        withBom[1] = (byte) 0xBB;
        withBom[2] = (byte) 0xBF;
        System.arraycopy(scriptBytes, 0, withBom, 3, scriptBytes.length);
        Files.write(path, withBom);
        path.toFile().deleteOnExit();
        return path;
    }

    /**
     * Runs on the executor. A refused launch clears pollPending so the next poll is treated as a
     * fresh request rather than a hung one; a failed write stops the helper, and the next send
     * relaunches it subject to the cooldown.
     */
    private static void sendCommand(String command) {
        if (!ensureProcess()) {
            pollPending.set(false);
            return;
        }
        try {
            commands.write(command);
            commands.newLine();
            commands.flush();
        } catch (Exception ignored) {
            stopProcess();
        }
    }

    /**
     * Sets disabled first so no new work is queued, queues stopProcess before closing the executor
     * so it still runs, waits up to 700 ms, then kills the helper outright if it is still alive.
     * Later runAsync calls are dropped silently.
     */
    public static void shutdown() {
        disabled = true;
        runAsync(NowPlayingMonitor::stopProcess);
        EXECUTOR.shutdown();
        try {
            EXECUTOR.awaitTermination(700, TimeUnit.MILLISECONDS);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        Process current = process;
        if (current != null && current.isAlive()) {
            current.destroyForcibly();
        }
    }

    /**
     * Reuses a live helper; otherwise clears leftovers and launches a new one. The first launch is
     * never throttled, later ones are at least 15 s apart: after a launch at t=0 and a crash at
     * t=20 s a relaunch is allowed, but a second crash at t=25 s blocks launches until t=35 s.
     */
    private static boolean ensureProcess() {
        if (process != null && process.isAlive() && commands != null) {
            return true;
        }
        stopProcess();
        long now = System.currentTimeMillis();
        if (restartCount > 0 && now - lastRestartAttemptMs < RESTART_COOLDOWN_MS) {
            return false;
        }
        lastRestartAttemptMs = now;
        restartCount++;
        try {
            // stderr is merged into stdout so the single reader drains both pipes; non-protocol
            // lines such as PowerShell error text are then ignored by parseLine.
            process = new ProcessBuilder("powershell.exe", "-NoProfile", "-NonInteractive",
                    "-ExecutionPolicy", "Bypass", "-File", writeScriptFile().toString())
                    .redirectErrorStream(true)
                    .start();
            commands = new BufferedWriter(new OutputStreamWriter(
                    process.getOutputStream(), StandardCharsets.UTF_8));
            // Counting the response timeout from launch gives PowerShell its startup time before
            // the helper is declared hung.
            lastResponse = now;
            startReader(process);
            return true;
        } catch (Exception exception) {
            process = null;
            commands = null;
            return false;
        }
    }

    /**
     * Flips the shown state immediately only when a session is available, but sends the command in
     * every case, since the helper can still act without a displayed session. For a shown paused
     * track, pressedPlaying becomes 1 and the track is shown playing at once.
     */
    public static void dispatchAction(Action action) {
        if (!WINDOWS || disabled) {
            return;
        }
        if (action == Action.PLAY_PAUSE && state.isAvailable()) {
            State current = state;
            pressedPlaying = current.isPlaying() ? 0 : 1;
            pressedUntil = System.currentTimeMillis() + PRESS_HOLD_MS;
            // The position is frozen at its extrapolated value and restamped, so the progress bar
            // continues from where it was drawn rather than jumping.
            state = new State(current.getTitle(), current.getArtist(), !current.isPlaying(), true, current.getArtwork(),
                    current.getCurrentPositionMs(), current.getDurationMs(), current.getPlaybackRate(), System.nanoTime());
        }
        runAsync(() -> sendCommand(action.command));
        // Forces the next getState to poll unless a request is still pending; the helper also
        // answers the toggle line itself with a state reply.
        lastPoll = 0L;
    }

    /**
     * Clearing process first makes the old reader's current == process check fail, so it neither
     * publishes late replies nor resets the state to EMPTY. Closing the writer of a destroyed
     * process may throw, which is ignored.
     */
    private static void stopProcess() {
        Process current = process;
        process = null;
        if (current != null) {
            current.destroy();
        }
        try {
            if (commands != null) {
                commands.close();
            }
        } catch (Exception ignored) {
        }
        commands = null;
        pollPending.set(false);
    }

    /**
     * Once the executor is shut down, tasks are rejected and dropped without error.
     */
    private static void runAsync(Runnable action) {
        try {
            EXECUTOR.execute(action);
        } catch (RejectedExecutionException ignored) {
        }
    }

    /**
     * Starts one daemon reader bound to a single helper. The loop ends at end of stream or once
     * the helper is replaced; if the helper ends while still current, the state falls back to
     * EMPTY and the pending flag is cleared.
     */
    private static void startReader(Process current) {
        Thread thread = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    current.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // The check runs after each readLine, so a line read after replacement is
                // discarded rather than published.
                while ((line = reader.readLine()) != null && current == process) {
                    State latest = parseLine(line);
                    if (latest != null) {
                        state = applyPressOverride(latest);
                        lastResponse = System.currentTimeMillis();
                        pollPending.set(false);
                    }
                }
            } catch (Exception ignored) {
            }
            if (current == process) {
                state = State.EMPTY;
                pollPending.set(false);
            }
        }, "BelriVik-Media-Reader");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns null to mean "ignore this line", such as non-protocol output, leaving the previous
     * state shown, and EMPTY to mean nothing is playing. The fallback reply with empty title and
     * artist and status Stopped decodes to two empty strings and becomes EMPTY.
     */
    private static State parseLine(String line) {
        if (line == null || !line.startsWith("MV2|")) {
            return null;
        }
        // A limit of -1 keeps trailing empty fields, so a reply with an empty artwork field still
        // splits into all 8 fields.
        String[] parts = line.split("\\|", -1);
        if (parts.length < 4) {
            return State.EMPTY;
        }
        String title;
        String artist;
        try {
            title = new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8).trim();
            artist = new String(Base64.getDecoder().decode(parts[2]), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException exception) {
            // Malformed Base64 drops the line rather than showing nothing.
            return null;
        }
        if (title.isEmpty() && artist.isEmpty()) {
            return State.EMPTY;
        }
        // With only an artist, it is shown as the title and the artist gets the unknown-artist
        // placeholder below.
        if (title.isEmpty()) {
            title = artist;
            artist = "";
        }
        // The script stops at 1 MiB of image bytes, about 1.4 million Base64 characters, so this
        // 1.5 million character limit admits every image it sends; longer fields are replaced by
        // no artwork.
        String artwork = parts.length >= 5 && parts[4].length() <= 1_500_000 ? parts[4] : "";
        long position = -1L;
        long duration = -1L;
        double rate = 1.0;
        // A number that fails to parse resets position and duration to -1; rate keeps 1.0 unless
        // it parsed.
        if (parts.length >= 8) {
            try {
                position = Long.parseLong(parts[5]);
                duration = Long.parseLong(parts[6]);
                rate = Double.parseDouble(parts[7]);
                // NaN, infinite, negative or above-8 rates fall back to 1.0 so extrapolation stays
                // bounded.
                if (!Double.isFinite(rate) || rate < 0.0 || rate > 8.0) {
                    rate = 1.0;
                }
            } catch (NumberFormatException exception) {
                position = -1L;
                duration = -1L;
            }
        }

        return new State(
                title,
                artist.isEmpty() ? "Неизвестный исполнитель" : artist,
                parts[3].contains("Playing"),
                true,
                artwork,
                position,
                duration,
                rate,
                System.nanoTime()
        );
    }

    // Keeps the optimistic play/pause flag for the same track until the helper confirms it or the hold expires.
    private static State applyPressOverride(State incoming) {
        // The volatile flag is read once so the check and the rebuilt State use the same value.
        int desiredPlaying = pressedPlaying;
        if (desiredPlaying < 0) {
            return incoming;
        }
        // Compared against the shown state, which dispatchAction already replaced with a flipped
        // copy of the same title and artist.
        State shown = state;
        boolean sameTrack = incoming.isAvailable()
                && incoming.getTitle().equals(shown.getTitle())
                && incoming.getArtist().equals(shown.getArtist());
        boolean transportMatches = incoming.isPlaying() == (desiredPlaying == 1);
        // The override ends on agreement, a track change or expiry. Pressing a playing track at
        // t=0 sets desired 0; a still-playing reply at t=400 for the same track is shown paused,
        // and one at t=1600 passes through and clears the override.
        if (transportMatches || !sameTrack || System.currentTimeMillis() > pressedUntil) {
            pressedPlaying = -1;
            return incoming;
        }
        // Keeps the reply's timeline but the pressed flag; since getCurrentPositionMs advances
        // only when playing, the position holds still while the override shows paused.
        return new State(
                incoming.getTitle(),
                incoming.getArtist(),
                desiredPlaying == 1,
                true,
                incoming.getArtwork(),
                incoming.getPositionMs(),
                incoming.getDurationMs(),
                incoming.getPlaybackRate(),
                incoming.getSampledAtNanos()
        );
    }

    /**
     * Not instantiable; all members are static.
     */
    private NowPlayingMonitor() {
    }
}
