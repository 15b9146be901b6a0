CREATE TABLE messages (busNumber TEXT, busDirection TEXT, stopCode TEXT, dayIdentifier TEXT, messageFr TEXT, messageEn TEXT);
INSERT INTO messages VALUES ('24','E','52345','1','Arrêt temporairement déplacé à l''est de la rue Saint-Denis','Stop temporarily moved east of Saint-Denis Street');
INSERT INTO messages VALUES ('55','N','55127','1','Détour par la rue Saint-Dominique entre 9 h 30 et 15 h 30','Detour via Saint-Dominique Street between 9:30 and 15:30');
INSERT INTO messages VALUES ('80','N','80101','1','Départ supplémentaire le vendredi soir seulement','Extra departure on Friday nights only');
INSERT INTO messages VALUES ('361','N','52350','4','Horaire des jours fériés','Holiday schedule');
PRAGMA user_version=1;
