/*
 * Keeps one shared GPS destination in static fields and draws an on-screen compass that points to
 * it. execute turns a chat command into setTarget or clearTarget. renderCompass reads the same
 * static state each time it is called. It places a dart-shaped arrow on a 75-pixel circle around
 * the screen centre, in the target's direction, and writes the label, horizontal distance and
 * coordinates below it. drawArrow builds the dart from stacked layers, and its outline passes
 * share drawGradientStrip's point pattern.
 */
package app.hud;

import java.awt.Color;

import net.minecraft.class_1041;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3d;

public final class GpsCommand extends Command implements ClientAccess {

    /**
     * Shared by every instance. renderCompass draws whenever this is non-null and does not check
     * active.
     */
    public static Vector3d target;

    private static String label = "";

    /**
     * Null makes renderCompass fall back to the current theme's accent color.
     */
    private static Color color;
    private static final float unitScale = 1.0f;
    private static final float glowScale = 1.6f;

    public static boolean active = false;

    public GpsCommand() {
        super(new CommandInfo(".gps <x> <y> <z> | .gps off", "gps"));
    }

    /**
     * A null position leaves active false and hides the compass, because renderCompass returns
     * early on a null target. A null name becomes an empty label, which also hides the coordinate
     * line.
     */
    public static void setTarget(Vector3d position, String name, Color color) {
        target = position;
        label = name == null ? "" : name;
        GpsCommand.color = color;
        active = position != null;
    }

    public static void clearTarget() {
        active = false;
        target = null;
        label = "";
        color = null;
    }

    /* ===================== LOGIC ===================== */

    @Override
    public final void execute(String[] args) {

        // Only a single argument equal to off, in any letter case, clears the target. off followed
        // by more arguments falls through to the usage message.
        if (args.length == 1 && "off".equalsIgnoreCase(args[0])) {
            clearTarget();
            Chat.sendMessage("GPS выключен");
            return;
        }

        if (args.length == 3) {
            try {
                // Only whole numbers parse. An input such as 1.5, or a blank argument, throws
                // NumberFormatException and prints usage without changing the current target.
                int x = Integer.parseInt(args[0].trim());
                int y = Integer.parseInt(args[1].trim());
                int z = Integer.parseInt(args[2].trim());

                // An empty label and a null color mean the compass shows only the distance, drawn
                // in the theme accent.
                setTarget(new Vector3d(x, y, z), "", null);
                Chat.sendMessage("GPS: X " + x + "  Y " + y + "  Z " + z);
            } catch (NumberFormatException e) {
                Chat.sendMessage("Использование: .gps <x> <y> <z> | .gps off");
            }
            return;
        }

        Chat.sendMessage("Использование: .gps <x> <y> <z> | .gps off");
    }

    /* ===================== RENDER ===================== */

    public static void renderCompass(class_332 guiGraphics) {


            // Draws nothing until a target exists and both client objects are present, because the
            // camera position and yaw below depend on them.
            if (target == null || client.field_1724 == null || client.field_1773 == null) return;

            Color mainColor = color != null ? color : Client.instance.getThemeManager().getCurrentTheme().getAccentColor();

            // Direction is measured from the camera position, while the distance below uses
            // field_1724's own x and z.
            class_243 cam = client.field_1773.method_19418().method_71156();
            double dx = target.x - cam.field_1352;
            double dz = target.z - cam.field_1350;

            float yaw = (float) Math.toRadians(client.field_1724.method_36454());
            // Rotates the horizontal offset by the yaw into a view-local frame. Example: yaw 0 and
            // a target 10 blocks along +z give dx 0 and dz 10, so localX is -10 and localZ is 0.
            double localX = -(dz * Math.cos(yaw) - dx * Math.sin(yaw));
            double localZ = -(dx * Math.cos(yaw) + dz * Math.sin(yaw));

            double horizontalDist = Math.sqrt(
                    Math.pow(target.x - client.field_1724.method_23317(), 2) +
                            Math.pow(target.z - client.field_1724.method_23321(), 2)
            );

            // Continuing the example, atan2(-10, 0) gives -90 degrees.
            float angle = (float) (Math.atan2(localX, localZ) * 180 / Math.PI);

            class_1041 window = client.method_22683();
            float cx = window.method_4486() / 2f;
            float cy = window.method_4502() / 2f;

            float radius = 75f;
            // Places the arrow on a circle of radius 75 around the screen centre. At -90 degrees x
            // stays at cx and y becomes cy - 75, so the arrow sits straight above the centre.
            double x = cx + radius * Math.cos(Math.toRadians(angle));
            double y = cy + radius * Math.sin(Math.toRadians(angle));

            class_4587 matrix = new class_4587();
            // Starts from the GUI pose so that the arrow and the text share its transform.
            matrix.method_34425(MatrixUtil.poseMatrix(guiGraphics));

            // Pushes a state that the call at the end of the method pops, so the translate and
            // rotations stay local to this method.
            matrix.method_22903();
            matrix.method_22904(x, y, 0.0);

            // Turns the local x axis to point outward along angle. drawArrow's own 180 degree turn
            // then makes its nose, drawn at negative x, face outward.
            matrix.method_22907(class_7833.field_40718.rotationDegrees(angle));


            drawArrow(matrix, 7.0f, mainColor);
            // Undoes the rotation so the text below is upright but still centred on the arrow's
            // position.
            matrix.method_22907(class_7833.field_40718.rotationDegrees(-angle));
            Matrix4f mat = matrix.method_23760().method_23761();

            /* ---------- текст на экране ---------- */

            float baseY = 15f;

            // With a label the rows are label at 15, distance at 25 and coordinates at 35. Without
            // one, only the distance is drawn, at 15.
            if (!label.isEmpty()) {
                // Each text is shifted left by half its measured width so it is centred under the
                // arrow.
                float labelW = FontHolder.font.get().getWidth(label, 6.5f);
                WidgetFactory.createSlider()
                        .setIcon(FontHolder.font.get())
                        .setText(label)
                        .setColor(mainColor)
                        .setWidth(6.5f)
                        .setHeight(0.05f)
                        .build()
                        .emitFlatVertex(mat, -labelW / 2f, baseY);

                baseY += 10f;
            }

            /* дистанция */

            String distText = (int)(horizontalDist) + "m";
            // The int cast truncates toward zero, so 42.9 blocks shows as 42m.
            float distW = FontHolder.font.get().getWidth(distText, 7.5f);

            WidgetFactory.createSlider()
                    .setIcon(FontHolder.font.get())
                    .setText(distText)
                    .setColor(Color.white)
                    .setWidth(7.5f)
                    .setHeight(0.05f)
                    .build()
                    .emitFlatVertex(mat, -distW / 2f, baseY);

            /* координаты цели (если есть имя) */

            if (!label.isEmpty()) {
                // Casts truncate toward zero, so a coordinate of -3.7 shows as -3.
                String coordText = "X " + (int)target.x + "  Y " + (int)target.y + "  Z " + (int)target.z;
                float coordW = FontHolder.font.get().getWidth(coordText, 5.5f);

                WidgetFactory.createSlider()
                        .setIcon(FontHolder.font.get())
                        .setText(coordText)
                        .setColor(new Color(178, 190, 208))
                        .setWidth(5.5f)
                        .setHeight(0.05f)
                        .build()
                        .emitFlatVertex(mat, -coordW / 2f, baseY + 10f);
            }

            matrix.method_22909();

    }

    /**
     * Draws a dart in the current local frame: the nose is at -shaftLen on the x axis, the wings
     * at headLen with half-height w, and a notch at tipX between them. With scale 7 this gives
     * nose -14, wings at 5.6 plus or minus 7.7, and notch 1.4. Each layer ends its batch before
     * the next starts, so they go out in order: glow, core, nose spike, outline glow, outline,
     * crease.
     */
    private static void drawArrow(class_4587 matrix, float scale, Color mainColor) {
        // Paired with the pop at the end so the 180 degree turn stays inside this method.
        matrix.method_22903();

        matrix.method_22907(class_7833.field_40718.rotationDegrees(180.0F));
        Matrix4f mat = matrix.method_23760().method_23761();

        int R = mainColor.getRed();
        int G = mainColor.getGreen();
        int B = mainColor.getBlue();
        int baseA = mainColor.getAlpha();

        float shaftLen = scale * 2.0f;
        float w = scale * 1.1f;
        float headLen = scale * 0.8f;
        float tipX = scale * 0.2f;

        // glow
        {
            // The glow repeats the core's two triangles scaled by 1.12. It is faint at the nose
            // (alpha 25) and fades to 0 at the wings, leaving a soft rim around the core.
            float gs = 1.12f;

            class_1921 glowLayer = RenderTypes.getTrianglesType(true);
            class_4588 gc = VertexBuffers.getBuffer(glowLayer);

            // Each triangle runs nose, wing, notch. The second mirrors the first across the x
            // axis, and together they fill the dart.
            gc.method_22918(mat, -shaftLen * gs, 0, 0).method_1336(R, G, B, 25);
            gc.method_22918(mat, headLen * gs, w * gs, 0).method_1336(R, G, B, 0);
            gc.method_22918(mat, tipX * gs, 0, 0).method_1336(R, G, B, 12);

            gc.method_22918(mat, -shaftLen * gs, 0, 0).method_1336(R, G, B, 25);
            gc.method_22918(mat, tipX * gs, 0, 0).method_1336(R, G, B, 12);
            gc.method_22918(mat, headLen * gs, -w * gs, 0).method_1336(R, G, B, 0);

            VertexBuffers.endBatch(glowLayer);
        }

        // core
        {
            class_1921 coreLayer = RenderTypes.getTrianglesType(true);
            class_4588 b = VertexBuffers.getBuffer(coreLayer);

            // Color darkens from the nose toward the wings. With R 200, the nose keeps 200 at the
            // base alpha, the notch gets 120 at alpha 200, and the wings get 40 at alpha 170.
            b.method_22918(mat, -shaftLen, 0, 0).method_1336(R, G, B, baseA);
            b.method_22918(mat, headLen, w, 0).method_1336(R / 5, G / 5, B / 5, 170);
            b.method_22918(mat, tipX, 0, 0).method_1336(R * 3 / 5, G * 3 / 5, B * 3 / 5, 200);

            b.method_22918(mat, -shaftLen, 0, 0).method_1336(R, G, B, baseA);
            b.method_22918(mat, tipX, 0, 0).method_1336(R * 3 / 5, G * 3 / 5, B * 3 / 5, 200);
            b.method_22918(mat, headLen, -w, 0).method_1336(R / 5, G / 5, B / 5, 170);

            VertexBuffers.endBatch(coreLayer);
        }

        // кончик
        {
            // A small white triangle on the nose, 2.1 units deep at scale 7, that fades to
            // transparent toward the body.
            float spike = scale * 0.3f;
            float tx = -shaftLen;

            class_1921 spikeLayer = RenderTypes.getTrianglesType(true);
            class_4588 s = VertexBuffers.getBuffer(spikeLayer);

            // спайк центр белый
            s.method_22918(mat, tx, 0, 0)
                    .method_1336(255, 255, 255, 90);

            s.method_22918(mat, tx + spike, spike, 0)
                    .method_1336(255, 255, 255, 0);

            s.method_22918(mat, tx + spike, -spike, 0)
                    .method_1336(255, 255, 255, 0);

            VertexBuffers.endBatch(spikeLayer);
        }

    // outline glow
    {
        class_1921 glowLayer = RenderTypes.getFlatType(true);
        class_4588 g = VertexBuffers.getBuffer(glowLayer);

        // The arguments are nose x, wing x, wing half-height and notch x. The alphas are 90 for
        // the nose, 60 for the wings and 75 for the notch, and the last value is glowScale 1.6
        // instead of the 1.0 the plain outline uses.
        drawGradientStrip(
                g, mat,
                -shaftLen,
                headLen,
                w,
                tipX,
                R, G, B,
                90, 60, 75,
                glowScale
        );

        VertexBuffers.endBatch(glowLayer);
    }

    // outline
    {
        class_1921 layer = RenderTypes.getFlatType(true);
        class_4588 v = VertexBuffers.getBuffer(layer);
        // Points come in pairs, and each pair is one edge: nose to lower wing, lower wing to
        // notch, notch to upper wing, upper wing back to nose. The nose is near-opaque white, and
        // the other points take the arrow color.
        v.method_22918(mat, -shaftLen, 0, 0)
                .method_1336(255, 255, 255, 240)
                .method_22914(0, 0, 1)
                .method_75298(1.0f);

        v.method_22918(mat, headLen, -w, 0)
                .method_1336(R, G, B, 200)
                .method_22914(0, 0, 1)
                .method_75298(1.0f);

        v.method_22918(mat, headLen, -w, 0)
                .method_1336(R, G, B, 200)
                .method_22914(0, 0, 1)
                .method_75298(1.0f);

        v.method_22918(mat, tipX, 0, 0)
                .method_1336(R, G, B, 210)
                .method_22914(0, 0, 1)
                .method_75298(1.0f);

        v.method_22918(mat, tipX, 0, 0)
                .method_1336(R, G, B, 210)
                .method_22914(0, 0, 1)
                .method_75298(1.0f);

        v.method_22918(mat, headLen, w, 0)
                .method_1336(R, G, B, 200)
                .method_22914(0, 0, 1)
                .method_75298(1.0f);

        v.method_22918(mat, headLen, w, 0)
                .method_1336(R, G, B, 200)
                .method_22914(0, 0, 1)
                .method_75298(1.0f);

        v.method_22918(mat, -shaftLen, 0, 0)
                .method_1336(255, 255, 255, 240)
                .method_22914(0, 0, 1)
                .method_75298(1.0f);

        VertexBuffers.endBatch(layer);
    }

        // creaseglow
        {
            // A thin white sliver along the axis, 0.21 to each side at scale 7. It runs from the
            // nose to the notch, where it fades to transparent.
            float crease = scale * 0.03f;
            class_1921 creaseLayer = RenderTypes.getTrianglesType(true);
            class_4588 cg = VertexBuffers.getBuffer(creaseLayer);

            cg.method_22918(mat, -shaftLen, -crease, 0)
                    .method_1336(255, 255, 255, 140);
            cg.method_22918(mat, -shaftLen, crease, 0)
                    .method_1336(255, 255, 255, 140);
            cg.method_22918(mat, tipX, 0, 0)
                    .method_1336(255, 255, 255, 0);

            VertexBuffers.endBatch(creaseLayer);
        }

        matrix.method_22909();
    }


    /**
     * Emits the same closed four-edge outline as the plain outline pass, as point pairs, with one
     * alpha for the nose, one for both wings and one for the notch. The parameter names are
     * shifted: w receives the wing x position and y the wing half-height, so the wings sit at (w,
     * -y) and (w, y).
     */
    private static void drawGradientStrip(
            class_4588 g,
            Matrix4f mat,
            float sx, float w, float y, float tx,
            int R, int G, int B,
            int sa, int wa, int ta,
            float lw
    ) {
        g.method_22918(mat, sx, 0, 0)
                .method_1336(R, G, B, sa)
                .method_22914(0, 0, 1)
                .method_75298(lw);

        g.method_22918(mat, w, -y, 0)
                .method_1336(R, G, B, wa)
                .method_22914(0, 0, 1)
                .method_75298(lw);

        g.method_22918(mat, w, -y, 0)
                .method_1336(R, G, B, wa)
                .method_22914(0, 0, 1)
                .method_75298(lw);

        g.method_22918(mat, tx, 0, 0)
                .method_1336(R, G, B, ta)
                .method_22914(0, 0, 1)
                .method_75298(lw);

        g.method_22918(mat, tx, 0, 0)
                .method_1336(R, G, B, ta)
                .method_22914(0, 0, 1)
                .method_75298(lw);

        g.method_22918(mat, w, y, 0)
                .method_1336(R, G, B, wa)
                .method_22914(0, 0, 1)
                .method_75298(lw);

        g.method_22918(mat, w, y, 0)
                .method_1336(R, G, B, wa)
                .method_22914(0, 0, 1)
                .method_75298(lw);

        g.method_22918(mat, sx, 0, 0)
                .method_1336(R, G, B, sa)
                .method_22914(0, 0, 1)
                .method_75298(lw);
    }

}
