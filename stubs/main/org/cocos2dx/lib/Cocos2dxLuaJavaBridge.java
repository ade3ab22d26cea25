/*
 * Stand-in for the cocos2d-x engine's Lua bridge (the engine is not served): there is no Lua here,
 * so each call the Java side makes to Lua is printed, and kept in CALLS, instead.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    private static int print(String line) {
        CALLS.add(line);
        System.out.println(line);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return print("lua " + luaFunctionId + " <- " + value);
    }

    /** Calls a global Lua function by its name. */
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return print("lua " + luaFunctionName + " <- " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return print("lua " + luaFunctionId + " released");
    }
}
