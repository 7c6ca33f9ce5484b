/*
 * Declares an empty class with no members, separate from EntityClass.test.
 */
package CommonUtils;

public class test {
}
