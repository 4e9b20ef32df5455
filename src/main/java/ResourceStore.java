import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class ResourceStore {

    // The bytes that a resource text holds where DataPatcher puts the MIDlet-Version.
    public static byte[] marker = "@VERSION@".getBytes();

    // Returns the bytes of the app's resource number code, stored in the jar as /res/<code>, or
    // null when there is none or it can't be read.
    public static byte[] readResource(int code) {
        InputStream in = ResourceStore.class.getResourceAsStream("/res/" + code);
        if(in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for(int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch(IOException e) {
            return null;
        }
    }
}
