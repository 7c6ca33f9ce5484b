/*
 * Declares an empty class with no members, separate from CommonUtils.test.
 */
package EntityClass;

public class test {
}
