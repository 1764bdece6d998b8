// Stand-in for Minecraft's Resource (class_3298); not Mojang's code.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** One file of one pack. */
public class class_3298 {
    private final class_3262 pack;
    private final Path file;

    public class_3298(class_3262 pack, Path file) {
        this.pack = pack;
        this.file = file;
    }

    public String method_14480() {
        return pack.method_14409();
    }

    public BufferedReader method_43039() throws IOException {
        return Files.newBufferedReader(file);
    }
}
