// Stand-in for the kd.bos platform: resource texts; the stand-in has one locale, so the text is the given one.
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
