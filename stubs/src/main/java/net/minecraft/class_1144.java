// Stand-in for Minecraft's SoundManager (class_1144); not Mojang's code. Keeps what it was asked to play.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    public void method_4873(class_1113 sound) { played.add(sound); }

    public List<class_1113> played() { return played; }
}
