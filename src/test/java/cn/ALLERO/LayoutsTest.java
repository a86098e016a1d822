package cn.ALLERO;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	@Test
	public void loginAndDetailsLayoutsHoldTheViewsTheCodeFindsInSequence() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		assertTrue(inflater.inflate(R.layout.view_login, null).findViewById(R.id.login_status) instanceof TextView);
		View details = inflater.inflate(R.layout.view_details_page, null);
		// The code reaches stars and buttons by first id plus offset, so the five star ids and
		// four button ids must be consecutive and of these types.
		for (int i = 0; i < 5; i++)
			assertTrue(details.findViewById(R.id.details_star1 + i) instanceof ImageView);
		for (int i = 0; i < 4; i++)
			assertTrue(details.findViewById(R.id.details_buttons_blank_btn1 + i) instanceof Button);
	}
}
