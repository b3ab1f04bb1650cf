package view.text;

import animation.ValueCallback;

import java.util.List;

public interface Listener {
    void onSpanChanged(ElementKey span, int offset, List extras,
                       ElementKey successor);
    
    void onEvent(Object event, ValueCallback callback);
}
