/*
 * Tags fields with the protocol version range (since, till) that carries them; kept only in
 * source, no runtime effect.
 */
package com.elterel.fenlelia.screens.multiplayer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD})
public @interface ProtocolField {
	byte since();
	byte till() default -1;
}
