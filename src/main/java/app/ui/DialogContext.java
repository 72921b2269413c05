package app.ui;

import androidx.appcompat.app.AppCompatActivity;

/** The AppCompat activity the app's screens (BaseActivity) rest on. */
public class DialogContext extends AppCompatActivity {
}
