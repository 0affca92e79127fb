/** Stand-in for Fabric Loader's Knot class loader: defines game, mod and test classes through the Mixin transformer. */
package net.fabricmc.loader.impl.launch;

final class GameClassLoader extends ClassLoader {
    /** Left to the parent: the JDK, Mixin and ASM, JUnit, the loader and entry-point API, and the libraries. */
    private static final String[] PARENT_PREFIXES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.",
        "net.fabricmc.loader.", "net.fabricmc.api.",
        "com.google.", "it.unimi.", "io.netty.", "org.slf4j.", "org.joml.", "org.lwjgl.",
        "org.jetbrains.", "org.intellij."
    };

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(ClassLoader parent) {
        super("stand-in-game", parent);
    }

    static boolean keptByParent(String name) {
        for (String prefix : PARENT_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (keptByParent(name)) {
            return getParent().loadClass(name);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] original = MixinServiceStandIn.classBytes(name);
        byte[] bytes = MixinServiceStandIn.transformer().transformClassBytes(name, name, original);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        // The class gets no code source here, unlike Knot, which defines each class with the code
        // source it was loaded from.
        return defineClass(name, bytes, 0, bytes.length);
    }
}
