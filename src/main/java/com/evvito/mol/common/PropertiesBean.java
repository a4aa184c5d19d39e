/*
 * Spring configuration that loads /data/first/first.properties and injects spring.application.name
 * into the name field. main starts an annotation context only to print that value as name[...],
 * and the try-with-resources closes the context.
 */
package com.evvito.mol.common;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("file:/data/first/first.properties")
public class PropertiesBean {

	@Value("${spring.application.name}")
	public String name;
	
	public static void main(String[] args) {
		try (ConfigurableApplicationContext context = new AnnotationConfigApplicationContext(PropertiesBean.class)) {
			
			PropertiesBean prop = context.getBean(PropertiesBean.class);
			System.out.println("name[" + prop.name + "]");
			
		} catch (Exception e) {
			// A missing properties file makes context creation fail. The exception is printed here
			// and main returns normally.
			e.printStackTrace();
		}

	}

}
