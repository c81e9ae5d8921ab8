/*
 * Maps one of the three security-level constants to the cached strategy instance for that level.
 */
package com.task.killer.strategy;

import android.content.Context;

public class StrategyFactory {

    public static AbstractStrategy getStrategy(Context context,
            final int securityLevel) {
        AbstractStrategy memoryStrategy = null;
        // Any value other than 0, 1 or 2 matches no case, so the method returns null and callers
        // must check for it.
        switch (securityLevel) {
        case AbstractStrategy.SECURITY_LEVEL_HIGH:
            memoryStrategy = HighSecurityStrategy.getInstance(context);
            break;
        case AbstractStrategy.SECURITY_LEVEL_MEDIUM:
            memoryStrategy = MediumSecurityStrategy.getInstance(context);
            break;
        case AbstractStrategy.SECURITY_LEVEL_LOW:
            memoryStrategy = LowSecurityStrategy.getInstance(context);
            break;
        }
        return memoryStrategy;
    }
}
