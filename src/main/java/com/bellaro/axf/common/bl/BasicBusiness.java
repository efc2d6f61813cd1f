/*
 * Empty public class in the business-logic package, with no fields or methods.
 */
package com.bellaro.axf.common.bl;

public class BasicBusiness {
}
