package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.ExchangeGraphReference

/**
 * Plot axis for an exchange graph reference, in offer-native units.
 *
 * The reference bounds are widened by the reference's axis window (in basis points) and snapped
 * to whole ticks. The unwidened bounds are kept as exact fractions for the reference band.
 */
internal data class GraphReferenceAxis(
    val minUnits: java.math.BigInteger,
    val maxUnits: java.math.BigInteger,
    val bandLower: Pair<java.math.BigInteger, java.math.BigInteger>,
    val bandUpper: Pair<java.math.BigInteger, java.math.BigInteger>,
) {
    /**
     * Returns where the fraction first/second sits between minUnits and maxUnits, where 0 is the
     * minimum and 1 the maximum. Values outside the axis give results below 0 or above 1. Example:
     * axis 100..200 and value 150/1 give 0.5.
     */
    fun ratio(value: Pair<java.math.BigInteger, java.math.BigInteger>): Double {
        val span = maxUnits.subtract(minUnits)
        val numerator = value.first.subtract(minUnits.multiply(value.second))
        // Integer division keeps six decimal places and truncates toward zero before the
        // conversion to Double.
        return numerator
            .multiply(MILLION)
            .divide(span.multiply(value.second))
            .toDouble() / 1_000_000.0
    }

    fun ratio(units: java.math.BigInteger): Double = ratio(units to java.math.BigInteger.ONE)

    /**
     * Floor of the lower band fraction, for non-negative values.
     */
    fun bandLowerUnits(): java.math.BigInteger = bandLower.first.divide(bandLower.second)

    /** Integer ceiling of the upper band fraction. */
    fun bandUpperUnits(): java.math.BigInteger =
        bandUpper.first.add(bandUpper.second).subtract(java.math.BigInteger.ONE).divide(bandUpper.second)

    companion object {
        private val BPS: java.math.BigInteger = java.math.BigInteger.valueOf(10_000)
        private val MILLION: java.math.BigInteger = java.math.BigInteger.valueOf(1_000_000)

        fun from(
            reference: ExchangeGraphReference.Qualified,
            tick: java.math.BigInteger,
            scale: Int,
        ): GraphReferenceAxis? {
            // Throws IllegalArgumentException for a non-positive tick or a scale outside 0..36.
            require(tick.signum() > 0 && scale in 0..36)
            val input = java.math.BigInteger.TEN.pow(scale)
            // Example: bounds 2/1 and 3/1, window 500, scale 2 and tick 5 give an axis of
            // 190..315.
            val window = java.math.BigInteger.valueOf(reference.axisWindowBps.toLong())
            val lower = reference.lowerNumerator.multiply(BPS.subtract(window)).multiply(input)
            val upperDenominator = reference.upperDenominator.multiply(BPS)
            val upper = reference.upperNumerator.multiply(BPS.add(window)).multiply(input)

            // Minimum floors and maximum ceils to whole ticks; an empty view returns null below.
            var minimum = lower.divide(reference.lowerDenominator.multiply(BPS).multiply(tick)).multiply(tick)
            // Ceiling division: adding denominator minus one before dividing rounds up.
            val maximum = upper
                .add(upperDenominator.multiply(tick))
                .subtract(java.math.BigInteger.ONE)
                .divide(upperDenominator.multiply(tick))
                .multiply(tick)
            // The axis never starts below one tick, even when widening pushes the lower bound to
            // zero or below.
            if (minimum < tick) minimum = tick
            // Returns null when the tick rounding and the clamp leave no span. This also keeps
            // ratio from dividing by zero.
            if (maximum <= minimum) return null
            return GraphReferenceAxis(
                minUnits = minimum,
                maxUnits = maximum,
                bandLower =
                    reference.lowerNumerator.multiply(input) to reference.lowerDenominator,
                bandUpper =
                    reference.upperNumerator.multiply(input) to reference.upperDenominator,
            )
        }

        /**
         * Ascending multiples of the widest 5-2-1 × 10^k step (itself a multiple of [tick]) that
         * yields at least [count] values within [min]..[max]. Steps in whole units are tried first,
         * then steps in tick units; otherwise every tick multiple in range is returned.
         */
        fun roundSteps(
            min: java.math.BigInteger,
            max: java.math.BigInteger,
            tick: java.math.BigInteger,
            count: Int,
        ): List<java.math.BigInteger> {
            val requested = java.math.BigInteger.valueOf(count.toLong())
            // The tick-unit pass always reaches step = tick, so the fallback runs only when the
            // tick step itself gives fewer than count values.
            return ladder(max, tick, min, requested, java.math.BigInteger.ONE)
                ?: ladder(max, tick, min, requested, tick)
                ?: run {
                    val first = min.add(tick)
                        .subtract(java.math.BigInteger.ONE)
                        .divide(tick)
                        .multiply(tick)
                    generateSequence(first) { it.add(tick) }
                        .takeWhile { it <= max }
                        .toList()
                }
        }

        private fun ladder(
            max: java.math.BigInteger,
            tick: java.math.BigInteger,
            min: java.math.BigInteger,
            want: java.math.BigInteger,
            unit: java.math.BigInteger,
        ): List<java.math.BigInteger>? {
            // Starts at the decimal digit count of max/unit, so the first steps tried exceed max.
            val digits = max.divide(unit).toString().length
            for (bucket in digits downTo 0) {
                for (multiplier in listOf(5L, 2L, 1L)) {
                    val step = unit
                        .multiply(java.math.BigInteger.valueOf(multiplier))
                        .multiply(java.math.BigInteger.TEN.pow(bucket))
                    // Steps that are not a multiple of tick are skipped.
                    if (step.mod(tick).signum() != 0) continue
                    val first = min.add(step)
                        .subtract(java.math.BigInteger.ONE)
                        .divide(step)
                    val last = max.divide(step)
                    // Example: 190..315, tick 5 and count 3 give step 50, which yields 200, 250
                    // and 300.
                    if (last.subtract(first).add(java.math.BigInteger.ONE) >= want) {
                        return generateSequence(first) { it.add(java.math.BigInteger.ONE) }
                            .takeWhile { it <= last }
                            .map { it.multiply(step) }
                            .toList()
                    }
                }
            }
            return null
        }
    }
}
