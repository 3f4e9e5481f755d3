/*
 * Empty abstract base shared by the JSON-built model classes; declares no members.
 */
package app.model;

public abstract class BaseVo {
}
