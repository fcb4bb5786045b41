/*
 * Renders a movable keystroke panel. Each render call samples eight key bindings, turns
 * mouse-button presses into per-second click counts, eases each key's press animation, and then
 * draws the panel and its keys. Press state carries between frames in previousPressed,
 * pressAnimation and the two click deques, and only render advances them. Layout is recomputed
 * every frame from the settings' key size and gap, and the owner frame is resized to fit before
 * drawing. Key and text colors blend from their idle colors toward their pressed colors by each
 * key's animation amount.
 */
package app.hud;

import gne.InterfaceModule;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import net.minecraft.class_304;
import net.minecraft.class_315;
import net.minecraft.class_332;

import org.joml.Matrix4f;

public final class KeystrokesHud extends DraggableElement{
    private static final Color BACKGROUND_COLOR = new Color(8, 12, 22);

    private static final Color ACCENT_COLOR = new Color(0, 174, 255);

    private static final int SLOT_COUNT = 8;

    private static final int FORWARD_INDEX = 0;

    private static final int LEFT_INDEX = 1;

    private static final int BACK_INDEX = 2;

    private static final int RIGHT_INDEX = 3;

    private static final int LMB_INDEX = 4;

    private static final int RMB_INDEX = 5;

    private static final int SPACE_INDEX = 6;

    private static final int SHIFT_INDEX = 7;

    private final InterfaceModule settings;

    /**
     * Press state from the previous render call, used to detect the frame in which a mouse button
     * goes down.
     */
    private final boolean[] previousPressed=new boolean[SLOT_COUNT];

    /**
     * Per-slot press progress from 0 (idle) to 1 (fully pressed), indexed by the slot constants.
     */
    private final float[] pressAnimation=new float[SLOT_COUNT];

    /**
     * Timestamps in milliseconds of left-button presses, oldest first. After pruning, its size is
     * the number of clicks in the last second.
     */
    private final Deque<Long> leftClicks=new ArrayDeque<>();

    private final Deque<Long> rightClicks=new ArrayDeque<>();

    /**
     * A null binding reads as not pressed.
     */
    private static boolean isPressed(class_304 binding){
        return binding!=null&&binding.method_1434();
    }

    private static float clamp(float value,float min,float max){
        return value<min?min:Math.min(value,max);
    }

    // drops clicks older than one second
    private static void pruneClicks(Deque<Long> clicks,long now){
        // Clicks are appended in time order, so stopping at the first recent entry leaves only the
        // last second. An entry exactly 1000 ms old is kept.
        while(!clicks.isEmpty()&&now-clicks.peekFirst()>1000L){
            clicks.removeFirst();
        }
    }

    @Override
    public final void render(class_332 ctx){
        // Without the client options, the settings or the client instance nothing can be drawn, so
        // the frame is skipped and no state changes.
        class_315 options = ClientAccess.client == null ? null : ClientAccess.client.field_1690;
        if(options==null||this.settings==null||Client.instance==null){
            return;
        }
        // Key size is held to 12–30 and the gap to 0–10, so the panel stays within a bounded size
        // whatever the settings hold.
        float keySize=clamp(this.settings.getKeySize(),12.0f,30.0f);
        float keyGap=clamp(this.settings.getKeyGap(),0.0f,10.0f);
        float step=keySize+keyGap;
        float baseGridWidth=3.0f*keySize+2.0f*keyGap;
        boolean showMouse=this.settings.isKeystrokeFieldEnabled("Мышь");
        boolean showSpace=this.settings.isKeystrokeFieldEnabled("Пробел");
        boolean showShift=this.settings.isKeystrokeFieldEnabled("Shift");
        // The W row and the A/S/D row are always present, and each enabled optional row adds one
        // more. With key size 20, gap 2 and all rows shown, there are 5 rows, the grid is 64 by
        // 108, and the panel is 76 by 120 after the 6-unit margin on each side.
        int rows=2+(showMouse?1:0)+(showSpace?1:0)+(showShift?1:0);
        float baseGridHeight=(float)rows*keySize+(float)(rows-1)*keyGap;
        float panelWidth=baseGridWidth+12.0f;
        float panelHeight=baseGridHeight+12.0f;
        // The owner is resized every frame, rounding up so that the frame covers the fractional
        // panel size.
        owner.setWidth((int)Math.ceil(panelWidth));
        owner.setHeight((int)Math.ceil(panelHeight));
        owner.setCornerRadius(6.0f);
        boolean[] pressed=new boolean[SLOT_COUNT];
        pressed[FORWARD_INDEX]=KeystrokesHud.isPressed(options.field_1894);
        pressed[LEFT_INDEX]=KeystrokesHud.isPressed(options.field_1913);
        pressed[BACK_INDEX]=KeystrokesHud.isPressed(options.field_1881);
        pressed[RIGHT_INDEX]=KeystrokesHud.isPressed(options.field_1849);
        pressed[LMB_INDEX]=KeystrokesHud.isPressed(options.field_1886);
        pressed[RMB_INDEX]=KeystrokesHud.isPressed(options.field_1904);
        pressed[SPACE_INDEX]=KeystrokesHud.isPressed(options.field_1903);
        pressed[SHIFT_INDEX]=KeystrokesHud.isPressed(options.field_1832);
        long now=System.currentTimeMillis();
        // Only the frame where a button goes from up to down records a click, so holding it counts
        // once. This relies on previousPressed still holding last frame's state, which the loop
        // below overwrites afterwards.
        if(pressed[LMB_INDEX]&&!this.previousPressed[LMB_INDEX]){
            this.leftClicks.addLast(now);
        }
        if(pressed[RMB_INDEX]&&!this.previousPressed[RMB_INDEX]){
            this.rightClicks.addLast(now);
        }
        KeystrokesHud.pruneClicks(this.leftClicks,now);
        KeystrokesHud.pruneClicks(this.rightClicks,now);
        // All eight slots are tracked even when their rows are hidden, so a row switched on in the
        // middle of a press already shows the right state.
        for(int slotIdx=0;slotIdx<SLOT_COUNT;++slotIdx){
            this.previousPressed[slotIdx]=pressed[slotIdx];
            this.updateAnimation(slotIdx,pressed[slotIdx]);
        }
        Matrix4f matrix=MatrixUtil.poseMatrix(ctx);
        GuiDraw.drawPanel(matrix,this.owner.posX,this.owner.posY,panelWidth,panelHeight,1.0f);
        // Keys start inside the 6-unit margin, and W sits in the middle column of the first row.
        float baseX=this.owner.posX+6.0f;
        float baseY=this.owner.posY+6.0f;
        this.drawKey(matrix,baseX+step,baseY,keySize,keySize,KeystrokesHud.keyLabel(options.field_1894,"W"),FORWARD_INDEX);
        float midY=baseY+step;
        this.drawKey(matrix,baseX,midY,keySize,keySize,KeystrokesHud.keyLabel(options.field_1913,"A"),LEFT_INDEX);
        this.drawKey(matrix,baseX+step,midY,keySize,keySize,KeystrokesHud.keyLabel(options.field_1881,"S"),BACK_INDEX);
        this.drawKey(matrix,baseX+step*2.0f,midY,keySize,keySize,KeystrokesHud.keyLabel(options.field_1849,"D"),RIGHT_INDEX);
        float nextY=baseY+step*2.0f;
        if(showMouse){
            // Two mouse keys and one gap fill the grid width. With width 64 and gap 2, each key is
            // 31 wide.
            float mouseWidth=(baseGridWidth-keyGap)/2.0f;
            this.drawKey(matrix,baseX,nextY,mouseWidth,keySize,this.counterLabel(this.leftClicks,"L"),LMB_INDEX);
            this.drawKey(matrix,baseX+mouseWidth+keyGap,nextY,mouseWidth,keySize,this.counterLabel(this.rightClicks,"R"),RMB_INDEX);
            nextY+=step;
        }
        if(showSpace){
            this.drawKey(matrix,baseX,nextY,baseGridWidth,keySize,Lang.translate("Пробел"),SPACE_INDEX);
            nextY+=step;
        }
        if(showShift){
            this.drawKey(matrix,baseX,nextY,baseGridWidth,keySize,"Shift",SHIFT_INDEX);
        }
    }

    public KeystrokesHud(InterfaceModule settings){
        super(new ElementFrame(),"Keystrokes");
        this.settings=settings;
    }

    /**
     * With the counter on, the label reads like "L 7" for seven presses in the last second. The
     * count is the deque size after pruning in render.
     */
    private String counterLabel(Deque<Long> clicks,String baseLabel){
        if(!this.settings.isCpsCounterEnabled()){
            return baseLabel;
        }
        return baseLabel+" "+clicks.size();
    }

    /**
     * Falls back to the default accent when there is no theme manager, no active theme or no
     * accent color.
     */
    private Color themeColor(){
        if(Client.instance.getThemeManager()==null){
            return ACCENT_COLOR;
        }
        return KeystrokesHud.colorOrDefault(Client.instance.getThemeManager().getActiveTheme()==null?null:Client.instance.getThemeManager().getActiveTheme().getAccentColor(),ACCENT_COLOR);
    }

    private static Color colorOrDefault(Color color,Color fallback){
        return color==null?fallback:color;
    }

    /**
     * Linear interpolation of one channel, rounded and held to 0–255. For example, going from 0 to
     * 255 at t 0.5 gives 128.
     */
    private static int lerpChannel(int start,int end,float t){
        return Math.max(0,Math.min(255,Math.round((float)start+(float)(end-start)*t)));
    }

    /**
     * Without smoothing the value jumps straight to the target. With smoothing, each call moves a
     * quarter of the remaining distance, so a press goes 0, 0.25, 0.4375, 0.578… and snaps to the
     * target once within 0.01. Because it runs once per render call, the pace follows the frame
     * rate.
     */
    private void updateAnimation(int slot,boolean pressed){
        float target = pressed ? 1.0f : 0.0f;
        if(!this.settings.isKeySmooth()){
            this.pressAnimation[slot]=target;
            return;
        }
        float value = this.pressAnimation[slot] + (target - this.pressAnimation[slot]) * 0.25f;
        this.pressAnimation[slot]=Math.abs(target-value)<0.01f?target:KeystrokesHud.clamp(value,0.0f,1.0f);
    }

    private static Color blendColors(Color from,Color to,float t){
        float progress=KeystrokesHud.clamp(t,0.0f,1.0f);
        return new Color(KeystrokesHud.lerpChannel(from.getRed(),to.getRed(),progress),KeystrokesHud.lerpChannel(from.getGreen(),to.getGreen(),progress),KeystrokesHud.lerpChannel(from.getBlue(),to.getBlue(),progress),KeystrokesHud.lerpChannel(from.getAlpha(),to.getAlpha(),progress));
    }

    /**
     * The idle color is the configured key color with its alpha taken from the opacity percent (50
     * gives 128). The pressed color is opaque: the theme accent when the rainbow option is on,
     * otherwise the configured pressed color. A fully pressed key is therefore fully opaque.
     */
    private Color backgroundColor(float pressAmount){
        Color base = KeystrokesHud.colorOrDefault(this.settings.getKeyColor(), BACKGROUND_COLOR);
        int alpha = Math.round(255.0f * KeystrokesHud.clamp((float)this.settings.getKeyOpacity() / 100.0f, 0.0f, 1.0f));
        Color accent = this.settings.isKeystrokesRainbow() ? this.themeColor() : KeystrokesHud.colorOrDefault(this.settings.getKeyPressedColor(), ACCENT_COLOR);
        return KeystrokesHud.blendColors(new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha), new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 255), pressAmount);
    }

    private void drawKey(Matrix4f matrix,float x,float y,float width,float height,String label,int slot){
        float pressAmount=this.pressAnimation[slot];
        // The corner radius is held to half the shorter side, so a 31 by 20 key rounds by at most
        // 10.
        float radius = KeystrokesHud.clamp(this.settings.getKeyRounding(), 0.0f, Math.min(width, height) * 0.5f);
        NotificationBuilder.rectangle().setSize(new Dimensions(width, height)).setShape(new CornerRadius(radius)).setScale(1.15f).setColor(new Palette(this.backgroundColor(pressAmount))).build().render(matrix, x, y);
        String text = label == null ? "" : label;
        // Text size is 32% of key height, for example 6.4 for a key 20 high.
        float textSize = height * 0.32f;
        BitmapFont font = FontHolder.regular.get();
        // Text color blends from the key text color to the general text color as the key is
        // pressed, and each of these defaults to white.
        NotificationBuilder.text().setIcon(font).setText(text).setColor(KeystrokesHud.blendColors(KeystrokesHud.colorOrDefault(this.settings.getKeyTextColor(), Color.WHITE), KeystrokesHud.colorOrDefault(this.settings.getTextColor(), Color.WHITE), pressAmount)).setWidth(textSize).setHeight(0.05f).build().render(matrix, TextLayout.centerY(font, text, textSize, x, width), TextLayout.centerX(font, text, textSize, y, height));
    }

    /**
     * Builds a short uppercase label. For a keyboard translation key it takes the text after the
     * last matching character and cuts it to three characters ("space" becomes "SPA"). Otherwise
     * it cuts the localized name the same way. The fallback covers null bindings and blank or
     * "unknown" names.
     */
    private static String keyLabel(class_304 binding,String fallback){
        try {
            if(binding==null){
                return fallback;
            }
            String key = binding.method_1428();
            if(key != null && key.startsWith("key.keyboard.")){
                String name = key.substring(key.lastIndexOf(46) + 1);
                if(!name.isBlank() && !"unknown".equals(name)){
                    String value = name.length() > 3 ? name.substring(0, 3) : name;
                    return value.toUpperCase(Locale.ROOT);
                }
            }
            if(binding.method_16007()==null){
                return fallback;
            }
            String localizedName = binding.method_16007().getString();
            if(localizedName==null||localizedName.isBlank()){
                return fallback;
            }
            String value = localizedName.length() > 3 ? localizedName.substring(0, 3) : localizedName;
            return value.toUpperCase(Locale.ROOT);
        } catch (Throwable e) {
            return fallback;
        }
    }
}
