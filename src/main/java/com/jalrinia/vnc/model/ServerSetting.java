/*
 * Holds the server's pixel format (bits per pixel, depth, byte order, true-color flag, per-channel
 * max and shift) and framebuffer size, built through a Lombok builder.
 */
package com.jalrinia.vnc.model;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@EqualsAndHashCode

public class ServerSetting {
    int bitPerPixel;
    int depth;
    int isBigEndian;
    int isTrueColor;
    int redMax;
    int greenMax;
    int blueMax;
    int redShift;
    int greenShift;
    int blueShift;
    int width;
    int height;
}
