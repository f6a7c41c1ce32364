package me.welretor;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * ContentResolver as Android runs it: a change notified on a URI also reaches the observers of
 * the URIs below it (a loader watching content://.../groups/not_hardcoded hears a change of
 * content://.../groups). Robolectric's own shadow tells only the observers of that URI and of
 * the URIs above it. Registered for every test in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowTreeNotifyingContentResolver extends ShadowContentResolver {

	@Implementation
	@Override
	protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
		super.notifyChange(uri, observer, flags);
		String below = uri.getPath() + "/";
		for (Object entry : reflector(ResolverReflector.class).getContentObservers()) {
			Uri watched = (Uri) field(entry, "uri");
			ContentObserver watcher = (ContentObserver) field(entry, "observer");
			if (watcher != observer && String.valueOf(watched.getScheme()).equals(uri.getScheme())
					&& String.valueOf(watched.getAuthority()).equals(uri.getAuthority())
					&& watched.getPath() != null && watched.getPath().startsWith(below)) {
				watcher.dispatchChange(false, uri);
			}
		}
	}

	private static Object field(Object entry, String name) {
		try {
			Field field = entry.getClass().getField(name);
			field.setAccessible(true);
			return field.get(entry);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@ForType(ShadowContentResolver.class)
	interface ResolverReflector {
		@Static
		@Accessor("contentObservers")
		List<?> getContentObservers();
	}
}
