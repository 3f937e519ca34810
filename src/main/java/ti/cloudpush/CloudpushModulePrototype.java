/*
 * Bridges the JavaScript methods and properties of the cloud push module to a CloudpushModule
 * proxy object, using Rhino's id-based dispatch. A script call goes through execIdCall, which
 * picks the handler by the numeric id that findPrototypeId and initPrototypeId assigned to the
 * name. The handler unwraps the native proxy from thisObj, checks and converts the arguments, and
 * calls the proxy. Property reads and writes go through findInstanceIdInfo and then
 * getInstanceIdValue or setInstanceIdValue, which call the getter_ and setter_ pairs. One static
 * instance is the shared prototype that every other instance chains to.
 */
package ti.cloudpush;

import java.util.HashMap;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Each public handler here takes the raw Rhino (cx, thisObj, args) triple and turns any failure
 * into a script-side exception instead of letting a Java exception escape.
 */
public class CloudpushModulePrototype extends KrollModulePrototype
{
	/**
	 * Log tag for every debug and error message in this class.
	 */
	private static final String TAG = "CloudpushModulePrototype";

	/**
	 * Tag stamped on every method registered through initPrototypeMethod; execIdCall compares it
	 * to tell this class's functions from ones inherited from the parent prototype.
	 */
	private static final String CLASS_TAG = "CloudpushModule";

	/**
	 * Read once at class load, so debug logging cannot be switched on or off while the process
	 * runs.
	 */
	private static final boolean DBG = TiConfig.LOGD;

	/**
	 * The single shared prototype, set by the first exact-class instance and cleared by dispose.
	 */
	private static CloudpushModulePrototype cloudpushModulePrototype = null;

	// Methods -------------------------------------------------------------
	public static CloudpushModulePrototype getProxyPrototype()
	{
		// Returns null before the first instance is built and after dispose.
		return cloudpushModulePrototype;
	}

	/**
	 * After this, the next CloudpushModulePrototype built becomes the shared prototype again.
	 * Instances already created keep their old chain, because getPrototype reads the field each
	 * time it is called.
	 */
	public static void dispose()
	{
		cloudpushModulePrototype = null;
	}

	public CloudpushModulePrototype()
	{
		// If the class-level proxyPrototype not yet created, set to this one.
		if (cloudpushModulePrototype == null) {
			// Only the exact class may claim the slot, so a subclass instance built first does not
			// become the shared prototype.
			if (this.getClass().equals(CloudpushModulePrototype.class)) {
				cloudpushModulePrototype = this;
			}
		}
		// Marks the object as a module rather than an ordinary proxy for the Kroll base class.
		isModule = true;
	}

	/**
	 * Builds a two-level chain: every instance points to the shared prototype, and the shared
	 * prototype points to KrollModulePrototype's own prototype.
	 */
	@Override
	public Scriptable getPrototype()
	{
		if (this == cloudpushModulePrototype) {
			return KrollModulePrototype.getProxyPrototype();
		}

		// Returns null for a non-shared instance if dispose has run, which cuts the chain short.
		return cloudpushModulePrototype;
	}

	// Method ids
	private static final int Id_constructor = 1;
	// Instance methods
	private static final int Id_setFocusAppOnPush = 2;
	/**
	 * The method ids are out of order in the source, but together they cover 1 to 12 with no gaps;
	 * both switches and MAX_PROTOTYPE_ID depend on that.
	 */
	private static final int Id_setShowTrayNotificationsWhenFocused = 3;
	private static final int Id_getShowTrayNotification = 6;
	private static final int Id_retrieveDeviceToken = 5;
	private static final int Id_setShowTrayNotification = 7;
	private static final int Id_getShowAppOnTrayClick = 8;
	private static final int Id_getFocusAppOnPush = 9;
	private static final int Id_setEnabled = 10;
	private static final int Id_getEnabled = 4;
	private static final int Id_getShowTrayNotificationsWhenFocused = 11;
	private static final int Id_setShowAppOnTrayClick = 12;

	/**
	 * Must equal the highest method id, 12 here; adding a method means raising it.
	 */
	public static final int MAX_PROTOTYPE_ID = Id_setShowAppOnTrayClick;

	// Instance properties
	private static final int Id_enabled = 1;
	private static final int Id_showTrayNotificationsWhenFocused = 2;
	private static final int Id_focusAppOnPush = 3;
	private static final int Id_showTrayNotification = 4;
	private static final int Id_showAppOnTrayClick = 5;

	/**
	 * Instance property ids form their own space, 1 to 5, separate from the method ids even where
	 * the numbers overlap.
	 */
	public static final int MAX_INSTANCE_ID = Id_showAppOnTrayClick;

	private static final int ISTART = 0;
	/**
	 * Tells the runtime which prototype class this one extends.
	 */
	protected Class<? extends Proxy> getParent()
	{
		return KrollModulePrototype.class;
	}

	/**
	 * Used when script code constructs the module; builds a CloudpushModule bound to this object's
	 * Rhino peer with the creation arguments and URL.
	 */
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) {
		return KrollProxy.createProxy(CloudpushModule.class, getRhinoObject(), creationArgs, creationUrl);
	}
	/**
	 * Script entry for setFocusAppOnPush(bool). It needs exactly one Boolean argument; extra
	 * arguments are ignored.
	 */
	public void setFocusAppOnPush(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setFocusAppOnPush()");
		}
		try {
		
			// Fails with ClassCastException if thisObj is not a Rhino Proxy wrapping a
			// CloudpushModule, and the catch below turns that into a script error.
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				        
        // Validate arguments
            if(args.length < 1){
		throw new IllegalArgumentException("setFocusAppOnPush: Invalid number of arguments. Expected 1 but got " + args.length);
	    }
            // Only a real Boolean passes, so a number such as 1 or the string "true" is rejected
            // and not coerced.
            if (!(args[0] instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + args[0];
                Log.e(TAG, errorStr);
                throw new IllegalArgumentException(errorStr);
            }    			
            // The converter gets the same value that has just been checked as Boolean.
            boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(args[0], thisObj)).booleanValue();
            proxy.setFocusAppOnPush(arg0);
		
		
		} catch (Throwable t) {
			// Context.throwAsScriptRuntimeEx always throws, so the Java exception reaches the
			// script as a runtime error and this method returns nothing.
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * Has the same argument rule and flow as setFocusAppOnPush.
	 */
	public void setShowTrayNotificationsWhenFocused(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setShowTrayNotificationsWhenFocused()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				        
        // Validate arguments
            if(args.length < 1){
		throw new IllegalArgumentException("setShowTrayNotificationsWhenFocused: Invalid number of arguments. Expected 1 but got " + args.length);
	    }
            if (!(args[0] instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + args[0];
                Log.e(TAG, errorStr);
                throw new IllegalArgumentException(errorStr);
            }    			
            boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(args[0], thisObj)).booleanValue();
            proxy.setShowTrayNotificationsWhenFocused(arg0);
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * Returns the proxy's value as is; any arguments passed are ignored.
	 */
	public Object getEnabled(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getEnabled()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				
            return proxy.getEnabled();
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		// Reached only for the compiler's sake, because the catch block above always throws.
		return Undefined.instance;
		
	}

	/**
	 * Script entry for retrieveDeviceToken(options). Only the argument count is checked here, not
	 * the argument's type.
	 */
	public void retrieveDeviceToken(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "retrieveDeviceToken()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				        
        // Validate arguments
            if(args.length < 1){
		throw new IllegalArgumentException("retrieveDeviceToken: Invalid number of arguments. Expected 1 but got " + args.length);
	    }			
            // A JS object is converted and cast to HashMap; a value that converts to some other
            // type throws ClassCastException, which the catch below reports to the script.
            HashMap arg0 = (HashMap)TypeConverter.jsObjectToJavaObject(args[0], thisObj);
            proxy.retrieveDeviceToken(arg0);
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object getShowTrayNotification(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getShowTrayNotification()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				
            return proxy.getShowTrayNotification();
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
		
	}

	public void setShowTrayNotification(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setShowTrayNotification()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				        
        // Validate arguments
            if(args.length < 1){
		throw new IllegalArgumentException("setShowTrayNotification: Invalid number of arguments. Expected 1 but got " + args.length);
	    }
            if (!(args[0] instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + args[0];
                Log.e(TAG, errorStr);
                throw new IllegalArgumentException(errorStr);
            }    			
            boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(args[0], thisObj)).booleanValue();
            proxy.setShowTrayNotification(arg0);
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object getShowAppOnTrayClick(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getShowAppOnTrayClick()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				
            return proxy.getShowAppOnTrayClick();
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
		
	}

	public Object getFocusAppOnPush(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getFocusAppOnPush()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				
            return proxy.getFocusAppOnPush();
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
		
	}

	/**
	 * Has the same argument rule and flow as setFocusAppOnPush.
	 */
	public void setEnabled(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setEnabled()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				        
        // Validate arguments
            if(args.length < 1){
		throw new IllegalArgumentException("setEnabled: Invalid number of arguments. Expected 1 but got " + args.length);
	    }
            if (!(args[0] instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + args[0];
                Log.e(TAG, errorStr);
                throw new IllegalArgumentException(errorStr);
            }    			
            boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(args[0], thisObj)).booleanValue();
            proxy.setEnabled(arg0);
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public Object getShowTrayNotificationsWhenFocused(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getShowTrayNotificationsWhenFocused()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				
            return proxy.getShowTrayNotificationsWhenFocused();
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
		
	}

	public void setShowAppOnTrayClick(Context cx, Scriptable thisObj, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setShowAppOnTrayClick()");
		}
		try {
		
			CloudpushModule proxy = (CloudpushModule) ((Proxy)thisObj).getProxy();
			
				        
        // Validate arguments
            if(args.length < 1){
		throw new IllegalArgumentException("setShowAppOnTrayClick: Invalid number of arguments. Expected 1 but got " + args.length);
	    }
            if (!(args[0] instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + args[0];
                Log.e(TAG, errorStr);
                throw new IllegalArgumentException(errorStr);
            }    			
            boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(args[0], thisObj)).booleanValue();
            proxy.setShowAppOnTrayClick(arg0);
		
		
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	// Instance property getters and setters
	public Boolean getter_enabled(){
		// The getter_ and setter_ methods serve the property path; getInstanceIdValue and
		// setInstanceIdValue call them on the prototype they find. They read the proxy from this
		// object's own getProxy, not from a thisObj argument.
		if (DBG) {
			Log.d(TAG, "get enabled");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		return proxy.getEnabled();
	}

	/**
	 * Property setter behind assignments such as module.enabled = value.
	 */
	public void setter_enabled(Object val) {
		if (DBG) {
			Log.d(TAG, "set enabled");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		
            // A non-Boolean value is logged as an error here but not thrown; the conversion and
            // the call below still run.
            if (!(val instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + val;
                Log.e(TAG, errorStr);
            }    	
    		// Converts the value with this object as the scope, then passes the primitive to the
    		// proxy.
    		boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(val, this)).booleanValue();
		proxy.setEnabled(arg0);
	}
	/**
	 * Works like getter_enabled, and each getter_ and setter_ pair below follows the same pattern
	 * for its own property.
	 */
	public Boolean getter_showTrayNotificationsWhenFocused(){
		if (DBG) {
			Log.d(TAG, "get showTrayNotificationsWhenFocused");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		return proxy.getShowTrayNotificationsWhenFocused();
	}

	public void setter_showTrayNotificationsWhenFocused(Object val) {
		if (DBG) {
			Log.d(TAG, "set showTrayNotificationsWhenFocused");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		
            if (!(val instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + val;
                Log.e(TAG, errorStr);
            }    	
    		boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(val, this)).booleanValue();
		proxy.setShowTrayNotificationsWhenFocused(arg0);
	}
	public Boolean getter_focusAppOnPush(){
		if (DBG) {
			Log.d(TAG, "get focusAppOnPush");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		return proxy.getFocusAppOnPush();
	}

	public void setter_focusAppOnPush(Object val) {
		if (DBG) {
			Log.d(TAG, "set focusAppOnPush");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		
            if (!(val instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + val;
                Log.e(TAG, errorStr);
            }    	
    		boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(val, this)).booleanValue();
		proxy.setFocusAppOnPush(arg0);
	}
	public Boolean getter_showTrayNotification(){
		if (DBG) {
			Log.d(TAG, "get showTrayNotification");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		return proxy.getShowTrayNotification();
	}

	public void setter_showTrayNotification(Object val) {
		if (DBG) {
			Log.d(TAG, "set showTrayNotification");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		
            if (!(val instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + val;
                Log.e(TAG, errorStr);
            }    	
    		boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(val, this)).booleanValue();
		proxy.setShowTrayNotification(arg0);
	}
	public Boolean getter_showAppOnTrayClick(){
		if (DBG) {
			Log.d(TAG, "get showAppOnTrayClick");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		return proxy.getShowAppOnTrayClick();
	}

	public void setter_showAppOnTrayClick(Object val) {
		if (DBG) {
			Log.d(TAG, "set showAppOnTrayClick");
		}
		CloudpushModule proxy = (CloudpushModule) getProxy();
		
            if (!(val instanceof Boolean)) {
                String errorStr = "Invalid value, expected type Boolean, got: " + val;
                Log.e(TAG, errorStr);
            }    	
    		boolean arg0 = ((Boolean)TypeConverter.jsObjectToJavaBoolean(val, this)).booleanValue();
		proxy.setShowAppOnTrayClick(arg0);
	}

	/**
	 * Tells the Rhino base class how many method ids to reserve; ids above this are never started.
	 */
	protected int getMaxPrototypeId()
	{
		return MAX_PROTOTYPE_ID;
	}

	/**
	 * Maps a method name to its id, or to 0 when the name is not one of this class's methods, so
	 * the lookup goes on in the parent.
	 */
	protected int findPrototypeId(String s)
	{
		int id = 0;
		String candidate = null;
		// Dispatch on length and first character, then confirm the full name
		switch (s.length()) {
		// Each ten-letter name is told apart by its first letter; any other first letter leaves
		// candidate null, and the name gets id 0.
		case 10:
			{
				int c = s.charAt(0);
				if (c == 'g') { candidate = "getEnabled";id=Id_getEnabled; }
				else if (c == 's') { candidate = "setEnabled";id=Id_setEnabled; }
				break;
			}
		// Length 11 has one candidate only, so no character is checked before the full comparison
		// below.
		case 11: candidate="constructor";id=Id_constructor; break;
		case 17:
			{
				int c = s.charAt(0);
				if (c == 'g') { candidate = "getFocusAppOnPush";id=Id_getFocusAppOnPush; }
				else if (c == 's') { candidate = "setFocusAppOnPush";id=Id_setFocusAppOnPush; }
				break;
			}
		// For example "retrieveDeviceToken" has 19 letters and gets id 5 once the equals check
		// passes.
		case 19: candidate="retrieveDeviceToken";id=Id_retrieveDeviceToken; break;
		case 21:
			{
				int c = s.charAt(0);
				if (c == 'g') { candidate = "getShowAppOnTrayClick";id=Id_getShowAppOnTrayClick; }
				else if (c == 's') { candidate = "setShowAppOnTrayClick";id=Id_setShowAppOnTrayClick; }
				break;
			}
		case 23:
			{
				int c = s.charAt(0);
				if (c == 'g') { candidate = "getShowTrayNotification";id=Id_getShowTrayNotification; }
				else if (c == 's') { candidate = "setShowTrayNotification";id=Id_setShowTrayNotification; }
				break;
			}
		case 35:
			{
				int c = s.charAt(0);
				if (c == 'g') { candidate = "getShowTrayNotificationsWhenFocused";id=Id_getShowTrayNotificationsWhenFocused; }
				else if (c == 's') { candidate = "setShowTrayNotificationsWhenFocused";id=Id_setShowTrayNotificationsWhenFocused; }
				break;
			}
		}
		// Rejects a name that only matched on length and first character. The candidate!=s
		// reference check is a fast path for the common case of an interned identical string;
		// equals() is the real test. Example: "getEnabledX" has length 11, so it is compared to
		// "constructor" and gets id 0.
		if (candidate!=null && candidate!=s && !candidate.equals(s)) id = 0;
		return id;
	}

	@Override
	protected void initPrototypeId(int id)
	{
		String s;
		int arity;
		// Gives each id its JS name and its declared arity: 0 for getters, 1 for setters and
		// retrieveDeviceToken. The arity is only the function's declared length; the handlers
		// check the real argument count themselves.
		switch (id) {
			case Id_constructor:
				arity=0; s="constructor"; break;
			case Id_getEnabled:
				arity=0;s="getEnabled"; break;
			case Id_getShowTrayNotification:
				arity=0;s="getShowTrayNotification"; break;
			case Id_getShowAppOnTrayClick:
				arity=0;s="getShowAppOnTrayClick"; break;
			case Id_getFocusAppOnPush:
				arity=0;s="getFocusAppOnPush"; break;
			case Id_getShowTrayNotificationsWhenFocused:
				arity=0;s="getShowTrayNotificationsWhenFocused"; break;
			case Id_retrieveDeviceToken:
				arity=1;s="retrieveDeviceToken"; break;
			case Id_setFocusAppOnPush:
				arity=1;s="setFocusAppOnPush"; break;
			case Id_setShowTrayNotificationsWhenFocused:
				arity=1;s="setShowTrayNotificationsWhenFocused"; break;
			case Id_setShowTrayNotification:
				arity=1;s="setShowTrayNotification"; break;
			case Id_setEnabled:
				arity=1;s="setEnabled"; break;
			case Id_setShowAppOnTrayClick:
				arity=1;s="setShowAppOnTrayClick"; break;
			default:
				// Ids not listed here belong to the parent, which sets them up itself, so the
				// method is not registered twice.
				super.initPrototypeId(id); return;
		}
		// Registers the method under CLASS_TAG so execIdCall can later recognise it.
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	/**
	 * Runs every function registered above: it finds the handler by the function's id and returns
	 * its result, or undefined for setters.
	 */
	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Functions tagged by another class go to the parent's dispatcher.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}

		// Moves thisObj up the prototype chain to the nearest CloudpushModulePrototype, or to null
		// when there is none. A null thisObj then makes the handler's cast fail, and the handler
		// raises a script error.
		for (;thisObj != null && !(thisObj instanceof CloudpushModulePrototype);
				thisObj = thisObj.getPrototype());

		// Setter branches assign undefined explicitly, so a JS caller always gets undefined from a
		// setter.
		Object result = Undefined.instance;
		int methodId = f.methodId();
		switch (methodId) {
			case Id_constructor:
				result = jsConstructor(scope, args); break;

				
			case Id_getEnabled: {
				result = getEnabled(cx, thisObj, args);
				break;
			}
																	
			case Id_getShowTrayNotification: {
				result = getShowTrayNotification(cx, thisObj, args);
				break;
			}
																	
			case Id_getShowAppOnTrayClick: {
				result = getShowAppOnTrayClick(cx, thisObj, args);
				break;
			}
																	
			case Id_getFocusAppOnPush: {
				result = getFocusAppOnPush(cx, thisObj, args);
				break;
			}
																	
			case Id_getShowTrayNotificationsWhenFocused: {
				result = getShowTrayNotificationsWhenFocused(cx, thisObj, args);
				break;
			}
																	
			case Id_retrieveDeviceToken: {
				retrieveDeviceToken(cx, thisObj, args);
				result = Undefined.instance;
				break;
			}
																	
			case Id_setFocusAppOnPush: {
				setFocusAppOnPush(cx, thisObj, args);
				result = Undefined.instance;
				break;
			}
																	
			case Id_setShowTrayNotificationsWhenFocused: {
				setShowTrayNotificationsWhenFocused(cx, thisObj, args);
				result = Undefined.instance;
				break;
			}
																	
			case Id_setShowTrayNotification: {
				setShowTrayNotification(cx, thisObj, args);
				result = Undefined.instance;
				break;
			}
																	
			case Id_setEnabled: {
				setEnabled(cx, thisObj, args);
				result = Undefined.instance;
				break;
			}
																	
			case Id_setShowAppOnTrayClick: {
				setShowAppOnTrayClick(cx, thisObj, args);
				result = Undefined.instance;
				break;
			}
			
			default:
				// Reached only if a CLASS_TAG function has an id that initPrototypeId never
				// registered.
				throw new IllegalArgumentException(String.valueOf(methodId));
		}
		return result;
	}

	// Instance props
	protected int getMaxInstanceId()
	{
		return MAX_INSTANCE_ID;
	}

	/**
	 * Looks up a property name for Rhino's instance-id mechanism; the same length-then-equals
	 * matching as findPrototypeId rejects near misses.
	 */
	protected int findInstanceIdInfo(String s)
	{
		int id = 0;
		String candidate = null;
		switch (s.length()) {
		// Each length matches just one property name, so the full comparison below is the only
		// real check.
		case 7: candidate="enabled";id=Id_enabled; break;
		case 14: candidate="focusAppOnPush";id=Id_focusAppOnPush; break;
		case 18: candidate="showAppOnTrayClick";id=Id_showAppOnTrayClick; break;
		case 20: candidate="showTrayNotification";id=Id_showTrayNotification; break;
		case 32: candidate="showTrayNotificationsWhenFocused";id=Id_showTrayNotificationsWhenFocused; break;
		}
		if (candidate!=null && candidate!=s && !candidate.equals(s)) id = 0;
		if (id !=0) { 
			// Packs the PERMANENT attribute with the id, so scripts cannot delete these
			// properties; an unknown name returns plain 0.
			return instanceIdInfo(PERMANENT, id);
		}
		return id;
	}

	/**
	 * Reverse of findInstanceIdInfo; an id outside 1 to 5 throws.
	 */
	protected String getInstanceIdName(int id)
	{
		switch (id) {
			case Id_enabled: return "enabled";
			case Id_showTrayNotificationsWhenFocused: return "showTrayNotificationsWhenFocused";
			case Id_focusAppOnPush: return "focusAppOnPush";
			case Id_showTrayNotification: return "showTrayNotification";
			case Id_showAppOnTrayClick: return "showAppOnTrayClick";
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Serves property reads: it finds the CloudpushModulePrototype on start's chain and calls its
	 * getter_ for the id.
	 */
	protected Object getInstanceIdValue(int id, Scriptable start)
	{
		CloudpushModulePrototype proto = this;
		// If no CloudpushModulePrototype is on the chain, proto stays as this object, so the read
		// uses this prototype's own proxy.
		for (;start != null && !(start instanceof CloudpushModulePrototype);
				start = start.getPrototype());
		if (start instanceof CloudpushModulePrototype) {
			proto = (CloudpushModulePrototype) start;
		}
		// The value read from the proxy is returned as is, with no conversion here.
		Boolean result = null;
		switch (id) {
				
		case Id_enabled: 
		{result = proto.getter_enabled();break;}
	
		case Id_showTrayNotificationsWhenFocused: 
		{result = proto.getter_showTrayNotificationsWhenFocused();break;}
	
		case Id_focusAppOnPush: 
		{result = proto.getter_focusAppOnPush();break;}
	
		case Id_showTrayNotification: 
		{result = proto.getter_showTrayNotification();break;}
	
		case Id_showAppOnTrayClick: 
		{result = proto.getter_showAppOnTrayClick();break;}
		
			default:
				// Any id outside 1 to 5 is a lookup error and is not silently read as undefined.
				throw new IllegalArgumentException(String.valueOf(id));
		}
		return result;
	}

	/**
	 * Serves property writes, finding the target prototype on start's chain the same way
	 * getInstanceIdValue does.
	 */
	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		CloudpushModulePrototype proto = this;
		for (;start != null && !(start instanceof CloudpushModulePrototype);
				start = start.getPrototype());
		if (start instanceof CloudpushModulePrototype) {
			proto = (CloudpushModulePrototype) start;
		}
		// Passes the raw script value on; type checking and conversion happen in the setter_
		// methods.
		switch (id) {
			case Id_enabled: {proto.setter_enabled(value);break;}
			case Id_showTrayNotificationsWhenFocused: {proto.setter_showTrayNotificationsWhenFocused(value);break;}
			case Id_focusAppOnPush: {proto.setter_focusAppOnPush(value);break;}
			case Id_showTrayNotification: {proto.setter_showTrayNotification(value);break;}
			case Id_showAppOnTrayClick: {proto.setter_showAppOnTrayClick(value);break;}
				default:
					throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	/**
	 * Returns the same tag used to stamp methods, so the class name seen by scripts and the
	 * dispatch tag always match.
	 */
	public String getClassName() {
		return CLASS_TAG;
	} 
}
