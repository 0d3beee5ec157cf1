/*
 * Marks an object class with the hex color string its shape's Paint uses; the default is white.
 */
package net.draravel.flappy.game.hockey.world;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Apperance {

	public String color() default "#FFFFFF";
}
