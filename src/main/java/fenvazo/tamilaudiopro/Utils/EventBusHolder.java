/*
 * Hands out the library's default EventBus, caching it in a static field on first request.
 */
package fenvazo.tamilaudiopro.Utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {

    private static EventBus eventBus;


    public static EventBus getEventBus(){

        if(eventBus == null){
            eventBus = EventBus.getDefault();
        }

        return eventBus;

    }

}
