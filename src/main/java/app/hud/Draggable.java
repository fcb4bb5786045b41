package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface Draggable {

    boolean drag();

    void resetPosition();

    int getX();
    int getY();
    int getWidth();
    int getHeight();

    void setX(int x);
    void setY(int y);
    void setWidth(int width);
    void setHeight(int height);

    int getMaxX();
    int getMaxY();

    void setMinX(int minX);
    void setMaxX(int maxX);
    void setMaxY(int maxY);

    void snapToEdges();
}
