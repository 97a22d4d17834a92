// Stand-in for the MSA OAID SDK's keep.annotation.Keep (not served by Maven Central): a marker
// that tells a shrinker to keep the annotated code. It has no effect on the build here.
package keep.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Keep {
}
