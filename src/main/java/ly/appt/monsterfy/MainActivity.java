package ly.appt.monsterfy;

import android.os.Bundle;

import com.heavendevils.monster.R;

import unnamed.hr;

/**
 * Only sets the main layout; everything else comes from the base class.
 */
public class MainActivity extends hr{
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
