/*
 * Per-class collision flags read by move. Without physics an object is only notified; otherwise it
 * is pushed or, if not pushable, bounces the mover.
 */
package net.draravel.flappy.game.hockey.world;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Physics {

	boolean hasPhysics() default true;

	boolean pushable() default false;
}
