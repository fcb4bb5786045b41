package app.hud;

/**
 * Анимированный текст, который плавно перерисовывается при смене строки:
 * изменившиеся символы выезжают, а прежние уходят в противоположную сторону.
 * <p>
 * Анимация запускается автоматически при вызове {@link #setText(String)} с
 * длительностью 0.18. Пока анимация идёт, {@link #draw} для каждого
 * изменившегося символа рисует новый и прежний символ с разным сдвигом и прозрачностью.
 */
public final class RollingText {

    private final float rollHeight;   /** Дистанция в пикселях, на которую текст выезжает вверх/вниз. */

    private final Tween animator = new Tween();    /** Аниматор прогресса 0..1, сбрасывается при смене текста. */

    /** Прошлая строка — рисуется в обратную сторону по мере ухода анимации. */
    private String previousText = "";

    /** Текущая строка. */
    private String text = "";

    /** Создаёт анимацию с стандартным выездом {@code 4.0f} пикселей. */
    public RollingText() {
        this(4f);
    }

    /**
     * Создаёт анимацию с заданным выездом.
     *
     * @param rollHeight вертикальная дистанция анимации (в пикселях)
     */
    public RollingText(float rollHeight) {
        this.rollHeight = rollHeight;
    }

    /**
     * Отрисовывает текст с учётом текущего прогресса анимации.
     * Для каждого символа, отличающегося от предыдущей версии, рисует
     * пару копий во входящем и исходящем варианте.
     *
     * @param renderer   рендерер, через который будет вывод
     * @param x          координата левого края старта отрисовки по X
     * @param y          координата по Y
     * @param scale      масштаб размера шрифта
     * @param baseColor  исходный цвет (alpha сама корректируется в анимации)
     */
    public final void draw(WrappingTextRenderer renderer, float x, float y, float scale, int baseColor) {
        this.animator.update();
        float progress = this.animator.getFloatValue();

        float cursorX = x;
        for (int index = 0; index < this.text.length(); ++index) {
            String ch = this.text.substring(index, index + 1);
            // The old and new strings are aligned at their right ends. Going from "99" to "100",
            // new index 0 maps to -1, which has no old character. New indices 1 and 2 map to old
            // indices 0 and 1.
            int previousIndex = this.previousText.length() - (this.text.length() - index);
            String oldChar = previousIndex >= 0 && previousIndex < this.previousText.length()
                    ? this.previousText.substring(previousIndex, previousIndex + 1)
                    : null;

            // A character is drawn still once progress reaches 1, or when it matches the aligned
            // old character.
            if (!(progress >= 1.0f) && !ch.equals(oldChar)) {
                int enterColor = ColorUtils.scaleAlpha(baseColor, progress);
                // The new character starts rollHeight below y and rises to y while fading in. The
                // old character moves from y up by rollHeight while fading out.
                renderer.drawRawText(ch, cursorX, y + this.rollHeight * (1.0f - progress), scale, enterColor);

                if (oldChar != null) {
                    int leaveColor = ColorUtils.scaleAlpha(baseColor, 1.0f - progress);
                    renderer.drawRawText(oldChar, cursorX, y - this.rollHeight * progress, scale, leaveColor);
                }
            } else {
                renderer.drawRawText(ch, cursorX, y, scale, baseColor);
            }

            // The cursor advances only by the new character's width, so each old character is
            // drawn at the slot of the new character it is aligned to.
            cursorX += renderer.getTextWidth(ch, scale);
        }
    }

    /**
     * Ширина текущего текста в заданном масштабе.
     */
    public final float measureWidth(WrappingTextRenderer renderer, float scale) {
        return renderer.getTextWidth(this.text, scale);
    }

    /**
     * Меняет текст и запускает анимацию, если строка отличается от текущей.
     * {@code null} или совпадающий текст игнорируется.
     */
    public final void setText(String newText) {
        // A null or equal string leaves any running animation and previousText untouched.
        if (newText == null || newText.equals(this.text))
            return;

        // previousText becomes the last string that was set, even if its own animation had not
        // finished.
        this.previousText = this.text;
        this.text = newText;
        // Snapping to 0 first restarts progress from 0 when a change arrives in the middle of an
        // animation.
        this.animator.snapTo(0.0);                              // сброс прогресса
        this.animator.animate(1.0, 0.18, Easing.ROLL_EASING);   // анимация прогресса до 1
    }

    /** Текущий текст. */
    public final String getText() {
        return this.text;
    }
}
