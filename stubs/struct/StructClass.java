/* Stand-in for JavaStruct's @StructClass (the JavaStruct library is not served): marks a class
 * whose @StructField fields JavaStruct packs and unpacks. */
package struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StructClass {
}
