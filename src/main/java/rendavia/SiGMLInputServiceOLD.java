/*
 * Declares a public class in the rendavia package with no members.
 */
package rendavia;

/**
 * With no members, only the implicit no-argument constructor is available.
 */
public class SiGMLInputServiceOLD
{
}
