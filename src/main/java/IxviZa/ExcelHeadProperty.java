/*
 * Defines a runtime-retained, class-level annotation holding a row and column range (all bounds
 * default to 0), a height defaulting to 480, and a text defaulting to "".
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
public @interface ExcelHeadProperty {

    int firstRow() default 0;

    int lastRow() default 0;

    int firstCol() default 0;

    int lastCol() default 0;

    short height() default 480;

    String text() default "";
}
