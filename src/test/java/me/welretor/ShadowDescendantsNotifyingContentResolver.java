package me.welretor;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * ContentResolver as Android runs it: a change notified on a URI also reaches the observers of the
 * URIs under it (an item's surveys hear that the surveys changed). Robolectric's own shadow only
 * tells the observers of that URI and of the URIs above it. Registered for every test in
 * robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowDescendantsNotifyingContentResolver extends ShadowContentResolver {

	@Implementation
	@Override
	protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
		super.notifyChange(uri, observer, flags);
		try {
			for (Object entry : (List<?>) field(ShadowContentResolver.class, "contentObservers").get(null)) {
				Uri under = (Uri) field(entry.getClass(), "uri").get(entry);
				ContentObserver other = (ContentObserver) field(entry.getClass(), "observer").get(entry);
				if (other != observer && Objects.equals(under.getAuthority(), uri.getAuthority())
						&& String.valueOf(under.getPath()).startsWith(uri.getPath() + "/")) {
					other.dispatchChange(false, uri);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
