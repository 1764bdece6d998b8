// Stand-in for Fabric Loader's ModMetadata; not Fabric's code.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getName();
}
