// Thin name for the support library's AppCompatActivity (com.android.support:appcompat-v7), as the
// app's sources call it.
package android.support.v7.app;

public class c extends AppCompatActivity {
}
