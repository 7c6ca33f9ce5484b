/*
 * Defines a runtime-retained class annotation with titleHeight and height both defaulting to 330
 * and autoFitCol defaulting to true.
 */
package IxviZa;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExcelRowProperty {

    short titleHeight() default  330;

    short height() default  330;

    boolean autoFitCol() default true;

}
