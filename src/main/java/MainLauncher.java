/*
 * Program entry point that passes its arguments straight to sample.Main.
 */
import sample.Main;

/**
 * Main application launcher.
 */
public class MainLauncher {

    public static void main(String[] args) {

        Main.main(args);
    }

}
