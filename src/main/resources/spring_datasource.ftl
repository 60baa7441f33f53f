<?xml version="1.0" encoding="UTF-8"?>
<!-- Data source of one project, written by DynamicDataUtils; the password stays DES-encrypted here
     (DataSourceBeanPostProcessor decrypts it when the bean is created). -->
<beans xmlns="http://www.springframework.org/schema/beans"
       xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.5.xsd">
  <bean id="${(dataSource.dataSourceId!"")?xml}" parent="parentDataSource">
    <property name="url" value="${(dataSource.url!"")?xml}"/>
    <property name="username" value="${(dataSource.userName!"")?xml}"/>
    <property name="password" value="${(dataSource.passWord!"")?xml}"/>
  </bean>
</beans>
