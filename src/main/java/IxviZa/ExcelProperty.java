/*
 * Defines a runtime-retained field annotation holding a column index (default -1), a title
 * (default "") and a minWidth (default 10).
 */
package IxviZa;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExcelProperty {

    int index() default -1;

    String title() default "";

    int minWidth() default 10;
}
