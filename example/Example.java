/*
 * Prints what Parser.getInfo returns for the command-line arguments, with the areas split on
 * commas and auth parsed as an int.
 */
import cn.net.dalnotix.qrcode.Parser;

public class Example {

    // Arguments: QR content, areas (comma-separated), auth, other, uid, enckey, hashkey
    public static void main(String[] args) throws Exception {
        System.out.println(Parser.getInfo(args[0], args[1].split(","), Integer.parseInt(args[2]), args[3], args[4], args[5], args[6]));
    }
}
