/*
 * Extends the home MainActivity and swaps in this app's activity_main layout after the base setup.
 */
package ly.appt.monsterfy;

import android.os.Bundle;

import com.heavendevils.monster.R;

public class MainActivity extends ly.appt.home.MainActivity{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
