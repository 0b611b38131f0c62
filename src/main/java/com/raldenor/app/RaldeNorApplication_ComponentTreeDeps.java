/*
 * Declares an empty final class that has no fields or methods.
 */
package com.raldenor.app;

public final class RaldeNorApplication_ComponentTreeDeps {
}
