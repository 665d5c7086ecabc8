package com.face2face;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestFactory;

/**
 * Runs a test class on one build variant of the app: the package (device ….home or phone) and the OEM
 * flags, from {@link Variant} on the class or, for the start command, from -Dapp.package / -Dapp.oem.
 * A variant other than the one the build made gets its own resources apk, made here with the build's
 * aapt line (same ids: only the manifest package and R.string.OEM differ). Every test runs with
 * {@link AndroidHost}, which starts and binds the app's services as Android would.
 */
public class AppTestRunner extends RobolectricTestRunner {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Variant {
        String pkg() default "";
        String oem() default "";
        /** R.string.OEMInfo, the build's settings such as "electricquantity:20"; empty keeps the built one. */
        String oemInfo() default "";
    }

    public static final String DEVICE = "com.face2face.home";
    public static final String PHONE = "com.face2face.phone";

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] config = super.getExtraShadows(method);
        Class<?>[] all = java.util.Arrays.copyOf(config, config.length + 2);
        all[config.length] = AndroidHost.class;
        all[config.length + 1] = WebEngine.class;
        return all;
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        Properties build = load(new File("target/aapt/variant.properties"));
        Variant v = getTestClass().getJavaClass().getAnnotation(Variant.class);
        String pkg = System.getProperty("app.package", v == null || v.pkg().isEmpty() ? build.getProperty("package") : v.pkg());
        String oem = System.getProperty("app.oem", v == null || v.oem().isEmpty() ? build.getProperty("oem") : v.oem());
        String oemInfo = v == null ? "" : v.oemInfo();
        if (pkg.equals(build.getProperty("package")) && oem.equals(build.getProperty("oem")) && oemInfo.isEmpty()) {
            return super.getManifestFactory(config);
        }
        Properties p = new Properties();
        p.putAll(getBuildSystemApiProperties());
        p.setProperty("android_resource_apk", variantApk(build, pkg, oem, oemInfo).getAbsolutePath());
        return new DefaultManifestFactory(p);
    }

    private static synchronized File variantApk(Properties build, String pkg, String oem, String oemInfo) {
        File dir = new File("target/variants/" + pkg + "-" + Integer.toHexString((oem + oemInfo).hashCode()));
        File apk = new File(dir, "resources.ap_");
        if (apk.isFile() && apk.lastModified() >= new File("target/aapt/resources.ap_").lastModified()) return apk;
        try {
            File values = new File(dir, "res/values");
            values.mkdirs();
            Files.write(new File(values, "settings.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                    + "    <string name=\"OEM\" translatable=\"false\">" + oem + "</string>\n"
                    + (oemInfo.isEmpty() ? "" : "    <string name=\"OEMInfo\" translatable=\"false\">" + oemInfo + "</string>\n")
                    + "</resources>\n").getBytes(StandardCharsets.UTF_8));
            List<String> cmd = new ArrayList<>(List.of("sh", "-c", build.getProperty("aapt") + " package -f --auto-add-overlay -S \""
                    + new File(dir, "res").getAbsolutePath() + "\" " + build.getProperty("line")
                    + " --rename-manifest-package " + pkg + " -F \"" + apk.getAbsolutePath() + "\""));
            Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed: " + out);
            return apk;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Properties load(File f) {
        Properties p = new Properties();
        try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new IllegalStateException("run the build first: " + f, e);
        }
        return p;
    }
}
