/* Stand-in for the processing library's dimension model: dimensions whose members are concepts. */
package com.elbeno.xbrl.dts;

/** A dimension whose member values are concepts ({@link MemberInfo}). */
public interface DDimension extends Dimension<MemberInfo<?>> {
}
