package com.icg.framework;

/**
 * Stand-in for the renderer's constants: J2ME-style anchors and region transforms.
 */
public interface GraphicsConst {
    int LEFT = 1;
    int HCENTER = 16;
    int RIGHT = 256;
    int TOP = 4096;
    int VCENTER = 65536;
    int BOTTOM = 1048576;
    int TRANS_NONE = 0;
    int TRANS_MIRROR = 2;
    int TRANS_ROT180 = 3;
}
