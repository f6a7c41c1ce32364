/*
 * Carries one flag, clearAllNotifications, which the no-argument constructor leaves false.
 */
package me.welretor.events;

public class NotificationUpdateEvent{

		public boolean clearAllNotifications;
		
		public NotificationUpdateEvent(){
			this(false);
		}
		
		public NotificationUpdateEvent(boolean removeAllNotifications){
			this.clearAllNotifications = removeAllNotifications;
		}
}
