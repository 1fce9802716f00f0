// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.j = FieldNamingStrategy): a field's JSON name.
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface j {
	String a(Field field);
}
