-- Datos del ejemplo: clientes y sus pedidos
DROP TABLE IF EXISTS pedido;
DROP TABLE IF EXISTS cliente;
CREATE TABLE cliente (id integer PRIMARY KEY, nombre text NOT NULL, ciudad text NOT NULL);
CREATE TABLE pedido (id integer PRIMARY KEY, cliente_id integer NOT NULL REFERENCES cliente, producto text NOT NULL, monto numeric(10,2) NOT NULL);
INSERT INTO cliente VALUES (1, 'Ana Torres', 'Lima'), (2, 'Luis Rojas', 'Quito'), (3, 'Marta Diaz', 'Lima'), (4, 'Pedro Vega', 'Cuenca');
INSERT INTO pedido VALUES (1, 1, 'Router', 120.50), (2, 1, 'Antena', 80.00), (3, 2, 'Cable', 15.75), (4, 3, 'Router', 120.50);
