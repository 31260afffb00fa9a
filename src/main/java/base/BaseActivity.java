package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's own activities.
 */
public class BaseActivity extends AppCompatActivity {
}
