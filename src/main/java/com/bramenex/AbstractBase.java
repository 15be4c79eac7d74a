/*
 * Empty abstract class with no members, so subclasses inherit nothing.
 */
package com.bramenex;

public abstract class AbstractBase {
}
