package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class DispatchHandler implements InvocationHandler {
	private static final DispatchHandler INSTANCE = new DispatchHandler();

	// ----- DispatchBase -----

	public static abstract class DispatchBase {
		private InvocationHandler handler;

		public static DispatchBase create(InvocationHandler handler, Class<? extends DispatchBase> clazz) {
			// Code 2 asks the handler for an existing wrapper. If it has none, one is built and
			// passed back with code 3, so later calls reuse it.
			DispatchBase handler1 = (DispatchBase) dispatch(handler, 2);
			if (handler1 == null) {
				try {
					handler1 = clazz.newInstance();
				} catch (Throwable e) {
					// Returns null when the class cannot be built with a no-argument constructor.
					return null;
				}
				handler1.handler = handler;
				dispatch(handler, 3, handler1);
			}
			return handler1;
		}

		protected Object invokeRemote(Object... args) {
			return dispatch(handler, 1, args);
		}
	}

	// ----- General API -----

	public static Object dispatch(InvocationHandler handler, int method, Object... args) {
		Object res = null;
		try {
			res = handler.invoke(method, null, args);
		} catch (Throwable e) {
		}
		return res;
	}

	/** factory */
	@Override
	public Object invoke(Object method, Method fallback, Object[] args) {
		Object handler = null;
		switch ((Integer) method) {
		case 0x01:
			handler = RootHelper.getInstance();
			break;
		}
		return handler;
	}

	public DispatchHandler() {
		super();
	}
}
