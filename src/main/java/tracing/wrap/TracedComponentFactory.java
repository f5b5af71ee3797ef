package tracing.wrap;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.tracing.FirebaseTrace;

/**
 * Wraps a component's own factory so that each instance is created inside a FirebaseTrace section
 * named traceName.
 */
public final class TracedComponentFactory implements ComponentFactory {

  public final String traceName;
  public final Component component;

  public TracedComponentFactory(String traceName, Component component) {
    this.traceName = traceName;
    this.component = component;
  }

  @Override
  public Object create(ComponentContainer container) {
    // popTrace is in finally so the pushed trace is removed even when the wrapped factory throws.
    try  {
      FirebaseTrace.pushTrace(traceName);
      return component.getFactory().create(container);
    } finally {
      FirebaseTrace.popTrace();
    }
  }
}
