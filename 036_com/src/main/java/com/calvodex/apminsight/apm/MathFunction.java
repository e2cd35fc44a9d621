/*
 * Combines two numbers of one boxed numeric type into a single result: an average, a sum, a
 * minimum or a maximum, with the arithmetic chosen by the Class passed in. AVG delegates to SUM
 * and halves its result, while MIN and MAX use Math.min and Math.max. Each constant tests objType
 * against a primitive class and its wrapper in turn, casts both values to that wrapper, and
 * returns 0 when no branch matches.
 */
package com.calvodex.apminsight.apm;

public enum MathFunction {
	AVG {
		@Override
		public Number getValue(Number value1, Number value2, Class objType) {
			// SUM adds shorts as int, and the result is narrowed back to short before halving, so
			// a sum past 32767 wraps: 30000 and 30000 give 60000, which narrows to -5536 and
			// halves to -2768.
			if (objType.equals(short.class) || objType.equals(Short.class)) {
				return MathFunction.SUM.getValue(value1, value2, objType).shortValue() / 2;
			} else if (objType.equals(int.class) || objType.equals(Integer.class)) {
				// Integer division truncates toward zero: 7 and 4 sum to 11 and give 5, while -7
				// and 4 give -1.
				return (Integer) MathFunction.SUM.getValue(value1, value2, objType) / 2;
			} else if (objType.equals(long.class) || objType.equals(Long.class)) {
				return (Long) MathFunction.SUM.getValue(value1, value2, objType) / 2;
			} else if (objType.equals(float.class) || objType.equals(Float.class)) {
				return (Float) MathFunction.SUM.getValue(value1, value2, objType) / 2;
			} else if (objType.equals(double.class) || objType.equals(Double.class)) {
				// Floating types keep the fraction: 7.0 and 4.0 give 5.5.
				return (Double) MathFunction.SUM.getValue(value1, value2, objType).doubleValue() / 2;
			}
			// Any other class, such as BigDecimal.class, yields Integer 0 rather than an error; a
			// null objType throws NullPointerException at the first equals.
			return 0;
		}
	},
	SUM {
		@Override
		public Number getValue(Number value1, Number value2, Class objType) {
			if (objType.equals(short.class) || objType.equals(Short.class)) {
				// Both values must already be the wrapper that objType names, or the cast throws
				// ClassCastException; a Short pair is promoted to int, so this branch returns an
				// Integer.
				return (Short) value1 + (Short) value2;
			} else if (objType.equals(int.class) || objType.equals(Integer.class)) {
				// int and long addition wrap silently on overflow, and so does the sum that AVG
				// halves.
				return (Integer) value1 + (Integer) value2;
			} else if (objType.equals(long.class) || objType.equals(Long.class)) {
				return (Long) value1 + (Long) value2;
			} else if (objType.equals(float.class) || objType.equals(Float.class)) {
				return (Float) value1 + (Float) value2;
			} else if (objType.equals(double.class) || objType.equals(Double.class)) {
				return (Double) value1 + (Double) value2;
			}
			return 0;
		}
	},
	MIN {
		@Override
		public Number getValue(Number value1, Number value2, Class objType) {
			// Here and in MAX, only int, long, float and double are handled; short and every other
			// type fall through to 0.
			if (objType.equals(int.class) || objType.equals(Integer.class)) {
				return Math.min((Integer) value1, (Integer) value2);
			} else if (objType.equals(long.class) || objType.equals(Long.class)) {
				return Math.min((Long) value1, (Long) value2);
			} else if (objType.equals(float.class) || objType.equals(Float.class)) {
				// For floating types, Math.min returns NaN if either value is NaN and treats -0.0
				// as smaller than 0.0.
				return Math.min((Float) value1, (Float) value2);
			} else if (objType.equals(double.class) || objType.equals(Double.class)) {
				return Math.min((Double) value1, (Double) value2);
			}
			return 0;
		}
	},
	MAX {
		@Override
		public Number getValue(Number value1, Number value2, Class objType) {
			if (objType.equals(int.class) || objType.equals(Integer.class)) {
				return Math.max((Integer) value1, (Integer) value2);
			} else if (objType.equals(long.class) || objType.equals(Long.class)) {
				return Math.max((Long) value1, (Long) value2);
			} else if (objType.equals(float.class) || objType.equals(Float.class)) {
				return Math.max((Float) value1, (Float) value2);
			} else if (objType.equals(double.class) || objType.equals(Double.class)) {
				return Math.max((Double) value1, (Double) value2);
			}
			return 0;
		}
	};

	// Returns 0 when both values are positive, otherwise the larger of the two
	private Number checkAndReturnMax(Number value1, Number value2, Class objType) {
		if (objType.equals(short.class) || objType.equals(Short.class)) {
			if ((value1.shortValue() > 0) && (value2.shortValue() > 0)) {
				return 0;
			}
			return MAX.getValue(value1, value2, objType);
		} else if (objType.equals(int.class) || objType.equals(Integer.class)) {
			if ((value1.intValue() > 0) && (value2.intValue() > 0)) {
				return 0;
			}
			return MAX.getValue(value1, value2, objType);
		} else if (objType.equals(long.class) || objType.equals(Long.class)) {
			if ((value1.longValue() > 0) && (value2.longValue() > 0)) {
				return 0;
			}
			return MAX.getValue(value1, value2, objType);
		} else if (objType.equals(float.class) || objType.equals(Float.class)) {
			if (!(value1.floatValue() <= 0) && !(value2.floatValue() <= 0)) {
				return 0;
			}
			return MAX.getValue(value1, value2, objType);
		} else if (objType.equals(double.class) || objType.equals(Double.class)) {
			if (!(value1.doubleValue() <= 0) && !(value2.doubleValue() <= 0)) {
				return 0;
			}
			return MAX.getValue(value1, value2, objType);
		}
		return 0;
	}

	/**
	 * Every constant above overrides this, so the 0 here is only the default shape of the method.
	 */
	public Number getValue(Number value1, Number value2, Class objType) {
		return 0;
	}
}
