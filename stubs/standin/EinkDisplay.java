/*
 * Stand-in for the e-ink display, a device. It listens on ScreenRecordService.PORT on this machine,
 * writes each frame it gets as frame-N.png into the folder named on its command line, and prints a
 * line a frame with its pixel size.
 */
package standin;

import com.solrodor.dasung.dasungmirror.ScreenRecordService;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class EinkDisplay {

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        folder.mkdirs();
        int frames = 0;
        try (ServerSocket server = new ServerSocket(ScreenRecordService.PORT, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("display listening on port " + ScreenRecordService.PORT);
            while (true) {
                try (Socket socket = server.accept(); DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    while (true) {
                        byte[] png = new byte[in.readInt()];
                        in.readFully(png);
                        File file = new File(folder, "frame-" + ++frames + ".png");
                        Files.write(file.toPath(), png);
                        BufferedImage image = ImageIO.read(file);
                        System.out.println(file + ": " + image.getWidth() + "x" + image.getHeight());
                    }
                } catch (IOException e) {
                    System.out.println("phone hung up");
                }
            }
        }
    }
}
