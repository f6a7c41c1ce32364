package me.welretor;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * ResultReceiver as Android runs it: a receiver made with a Handler gets each result on that
 * Handler's thread. Robolectric's own shadow calls onReceiveResult on the sender's thread, so the
 * sync statuses DDService sends from its background task would reach the screens off their main
 * thread. Registered for every test in robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class ShadowHandlerResultReceiver {

	@RealObject
	private ResultReceiver realReceiver;

	@Implementation
	protected void send(int resultCode, Bundle resultData) {
		reflector(ResultReceiverReflector.class, realReceiver).send(resultCode, resultData);
	}

	@ForType(ResultReceiver.class)
	interface ResultReceiverReflector {
		@Direct
		void send(int resultCode, Bundle resultData);
	}
}
