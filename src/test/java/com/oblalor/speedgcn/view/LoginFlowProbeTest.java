package com.oblalor.speedgcn.view;

import static org.junit.Assert.assertTrue;

import com.oblalor.speedgcn.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowProbeTest {
	@Test
	public void logsIn() throws Exception {
		LandingActivity landing = AppDriver.logInNewUser();
		assertTrue(landing.getWindow().getDecorView().isShown());
	}
}
