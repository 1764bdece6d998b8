// Stand-in for Minecraft's Resource (class_3298); not Mojang's code.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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

    public class_3262 method_45304() {
        return pack;
    }

    public String method_14480() {
        return pack.method_14409();
    }

    public InputStream method_14482() throws IOException {
        return Files.newInputStream(file);
    }

    public BufferedReader method_43039() throws IOException {
        return new BufferedReader(new InputStreamReader(method_14482(), StandardCharsets.UTF_8));
    }
}
