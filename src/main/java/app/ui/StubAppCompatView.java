package app.ui;

/**
 * Declares no members; all behaviour comes from the superclass.
 */
public class StubAppCompatView extends androidx.appcompat.app.AppCompatActivity {
}
